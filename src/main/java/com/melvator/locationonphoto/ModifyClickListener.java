/*
 * Positive button of a folder listing: sends the folder currently shown to the browser's
 * dirChangedHandler as the chosen folder.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

final class ModifyClickListener implements DialogInterface.OnClickListener {
	final FileBrowser owner;

	ModifyClickListener(FileBrowser owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // showDialog adds this button only when currentDir is non-null.
        this.owner.dirChangedHandler.dispatchEvent(new FileListenerNotifier(this.owner, this.owner.currentDir));
	}
}
