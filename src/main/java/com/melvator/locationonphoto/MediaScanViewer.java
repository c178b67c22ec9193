/*
 * Scans one file into the media store and then opens it in a viewer. The constructor connects at
 * once, and onMediaScannerConnected starts the scan. onScanCompleted sends an ACTION_VIEW intent
 * for the returned content uri and then disconnects.
 */
package com.melvator.locationonphoto;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * View image after media scan.
 */

public final class MediaScanViewer implements MediaScannerConnection.MediaScannerConnectionClient {

    Context context;
    private File file;
    private MediaScannerConnection connection;

    public MediaScanViewer(Context context, File file) {
        this.context = context;
        this.file = file;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		// NEW_TASK is required when context is not an activity, such as the application context
		// OpenFileClickListener passes.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		connection.disconnect();
	}
}
