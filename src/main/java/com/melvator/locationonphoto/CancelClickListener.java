/*
 * Negative button listener for a folder listing. Its click does nothing, and the AlertDialog
 * closes itself after any button click.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final FileBrowser owner;

	CancelClickListener(FileBrowser owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
