/*
 * Event handed to a ListenerList that calls onFileSelected with the stored folder. Each listener
 * must implement FileSelectListener, or the cast fails.
 */
package com.melvator.locationonphoto;

import java.io.File;

final class FileListenerNotifier implements EventListener {
	private final File file;
	final FileBrowser owner;

	FileListenerNotifier(FileBrowser owner, File file) {
		this.owner = owner;
        this.file = file;
	}

	@Override
	public final void onEvent(Object listener) {
        ((FileSelectListener) listener).onFileSelected(this.file);
	}
}
