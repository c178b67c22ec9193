/*
 * Decides which names a FileBrowser lists. Unreadable entries are never listed. In folder-only
 * mode only visible folders pass; otherwise visible folders pass, plus files whose lower-cased
 * name ends with filterExtension, or all files when it is null.
 */
package com.melvator.locationonphoto;

import java.io.File;
import java.io.FilenameFilter;

final class VisibleEntryFilter implements FilenameFilter {
    final FileBrowser owner;

    VisibleEntryFilter(FileBrowser owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File dir, String filename) {
        File sel = new File(dir, filename);
        if (!sel.canRead()) {
            return false;
        }
        if (this.owner.directoryOnly) {
            return sel.isDirectory() && !sel.isHidden();
        } else {
            // With ".jpg", "IMG.JPG" matches. Hidden files pass when the extension matches.
            if (this.owner.filterExtension == null || filename.toLowerCase().endsWith(this.owner.filterExtension) || sel.isDirectory() && !sel.isHidden()) {
                return true;
            }
            return false;
        }
	}
}
