/*
 * Negative button listener for the storage device overview. The click does nothing beyond the
 * dialog closing itself.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final FileBrowser owner;
	
    DismissClickListener(FileBrowser owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
