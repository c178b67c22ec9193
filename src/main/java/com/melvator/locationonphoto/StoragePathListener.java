/*
 * Path button of the storage dialog. It resolves the starting folder, opens a new FileBrowser
 * there in folder-only mode, and registers PathSelectedListener so Modify writes the chosen folder
 * back to the dialog.
 */
package com.melvator.locationonphoto;

import android.os.Environment;
import android.view.View;

import java.io.File;

final class StoragePathListener implements View.OnClickListener {
	final StorageDialog owner;
	
	StoragePathListener(StorageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
        // Uses the same fallback as the opener: the stored folder, else a default folder under
        // external storage.
        if (this.owner.path == null) {
            if (this.owner.globals.storageDirectory != null) {
                this.owner.path = this.owner.globals.storageDirectory;
            } else {
                this.owner.path = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
            }
        }
        File fileInitially = new File(this.owner.path);
        // A folder that does not exist makes the browser start at the external storage root.
        this.owner.browser = new FileBrowser(this.owner.activity, fileInitially, this.owner.context);
        this.owner.browser.dirChangedHandler.listeners.add(new PathSelectedListener(this));
        this.owner.browser.directoryOnly = true;
        this.owner.browser.showDialog();
	}
}
