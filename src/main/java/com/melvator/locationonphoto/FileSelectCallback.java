/*
 * Event for a chosen file. It casts each listener it receives to FileSelectListener and passes it
 * the stored file.
 */
package com.melvator.locationonphoto;

import java.io.File;

final class FileSelectCallback implements EventListener {
	private final File file;
	final FileBrowser owner;

	FileSelectCallback(FileBrowser owner, File file) {
		this.owner = owner;
        this.file = file;
	}

	@Override
	public final void onEvent(Object listener) {
        ((FileSelectListener) listener).onFileSelected(this.file);
	}
}
