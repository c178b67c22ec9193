package com.melvator.locationonphoto;

import android.hardware.Camera;

import java.io.IOException;

/**
 * Receives the JPEG data. The preview stops after a capture, so it is restarted here.
 */
final class PictureSaver implements Camera.PictureCallback {
    CameraPreview preview;
    PictureSaver(CameraPreview preview){
        this.preview = preview;
    }

    @Override
    public final void onPictureTaken(byte[] imageData, Camera c) {
        try {
            // Modes 0 and 2 save through the location dialog first. An IOException when restarting
            // the preview returns before plainSaver runs.
            if (preview.globals.saveMode == 0 || preview.globals.saveMode  == 2) {
                preview.locationSaver.savePhoto(imageData, preview.thumbnailButton);
                try {
                    preview.camera.setPreviewDisplay(preview.surfaceHolder);
                    preview.camera.startPreview();
                } catch (IOException e) {
                    return;
                }
            }
            preview.plainSaver.savePhoto(imageData, preview.thumbnailButton);
            preview.camera.setPreviewDisplay(preview.surfaceHolder);
            preview.camera.startPreview();
        } catch (Exception e) {
        }

    }
}
