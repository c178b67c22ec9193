/*
 * Picture callback that holds a reference to the preview but does nothing with the image data it
 * receives.
 */
package com.melvator.locationonphoto;

import android.hardware.Camera;

final class IdlePictureCallback implements Camera.PictureCallback {

    CameraPreview preview;
    IdlePictureCallback(CameraPreview preview){
        this.preview = preview;
    }

    @Override
    public final void onPictureTaken(byte[] imageData, Camera c) {
    }
}
