/*
 * Builds a File from globals.lastPhotoPath and, only if that file exists, hands it to
 * MediaScanViewer, which scans it and then opens it.
 */
package com.melvator.locationonphoto;

import android.view.View;

import java.io.File;

/**
 * Opens the last saved photo after a media scan.
 */

final class OpenFileClickListener implements android.view.View.OnClickListener {

    final MainActi activity;

    OpenFileClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        File file = new File(this.activity.globals.lastPhotoPath);
        if (file.exists()) {
            new MediaScanViewer(this.activity.getApplicationContext(), file);
        }
    }
}
