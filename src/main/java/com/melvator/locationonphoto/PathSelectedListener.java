/*
 * Receives the folder picked with Modify and stores it as the storage dialog's path, shown with a
 * trailing slash. Nothing is saved until OK.
 */
package com.melvator.locationonphoto;

import java.io.File;

final class PathSelectedListener implements FileSelectListener {
	final StoragePathListener owner;
	
	PathSelectedListener(StoragePathListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onFileSelected(File file) {
        this.owner.owner.path = file.toString();
        this.owner.owner.pathText.setText(this.owner.owner.path + "/");
	}
}
