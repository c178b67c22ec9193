/*
 * Handles a tap on a file browser entry. A parent or storage entry resolves to a root folder or to
 * null, which shows the storage overview. A folder is opened by rebuilding the listing and showing
 * a new dialog. Any other file is handed to the browser's fileChosenHandler.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

final class EntryClickListener implements DialogInterface.OnClickListener {
	final FileBrowser owner;

	EntryClickListener(FileBrowser owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        String selectedFileString = this.owner.entries[which];
        String deviceLabel = this.owner.context.getString(R.string.Setting_Storage_Internal) + "\n";
        String sdCardLabel = this.owner.context.getString(R.string.Setting_Storage_SDCard) + "\n";
        boolean isContainsFreeSpace = false;
        // True only when the entry is longer than both storage labels, so the prefix checks below
        // can call substring without running past the end. A short folder name such as "DCIM"
        // skips those checks.
        if (selectedFileString.length() > deviceLabel.length() && selectedFileString.length() > sdCardLabel.length()) {
            isContainsFreeSpace = true;
        }
        // Parent entries leave the file unset, which leads to the storage device overview
        File file = null;
        if (!selectedFileString.equals("../") && !selectedFileString.equals("../ [Devices]")) {
            // A storage overview entry begins with its label and a newline, followed by the
            // capacity text, so the prefix alone identifies it.
            if (isContainsFreeSpace && selectedFileString.substring(0, deviceLabel.length()).equals(deviceLabel)) {
                file = Environment.getExternalStorageDirectory();
            } else if (isContainsFreeSpace && selectedFileString.substring(0, sdCardLabel.length()).equals(sdCardLabel)) {
                // If sdCardRoot is null, file stays null and the overview is shown again.
                file = FileBrowser.sdCardRoot;
            } else {
                // Plain names are resolved against currentDir.
                file = new File(this.owner.currentDir, selectedFileString);
            }
        }
        if (file == null) {
            FileBrowser.refreshStorageEntries(this.owner);
            dialog.cancel();
            this.owner.showDialog();
        } else if (file.isDirectory()) {
            // setCurrentDir rebuilds entries, so it must run before showDialog reads them.
            this.owner.setCurrentDir(file);
            dialog.cancel();
            dialog.dismiss();
            this.owner.showDialog();
        } else {
            this.owner.fileChosenHandler.dispatchEvent(new FileSelectCallback(this.owner, file));
        }
	}
}
