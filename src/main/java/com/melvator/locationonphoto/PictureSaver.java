/*
 * Receives the JPEG bytes from CameraPreview's takePicture call and passes them, with the stored
 * thumbnail button, to the saver chosen by globals.previewMode. It then sets the display again and
 * restarts the preview, which the camera stops after a capture.
 */
package com.melvator.locationonphoto;

import android.hardware.Camera;

final class PictureSaver implements Camera.PictureCallback {
    CameraPreview preview;
    PictureSaver(CameraPreview preview){
        this.preview = preview;
    }

    @Override
    public final void onPictureTaken(byte[] imageData, Camera c) {
        try {
            // Modes 0 and 2 save through the location dialog, every other mode through plainSaver.
            if (preview.globals.previewMode == 0 || preview.globals.previewMode  == 2) {
                preview.locationSaver.savePhoto(imageData, preview.thumbnailButton);
            } else {
                preview.plainSaver.showSettingDialog(imageData, preview.thumbnailButton);
            }
            // Both steps share one try block, so a failed save skips the restart.
            preview.camera.setPreviewDisplay(preview.surfaceHolder);
            preview.camera.startPreview();
        } catch (Exception e) {
        }

    }
}
