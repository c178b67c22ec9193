/*
 * Shutter callback handed to takePicture only when picture sound is on; onShutter itself does
 * nothing.
 */
package com.melvator.locationonphoto;

import android.hardware.Camera;

final class ShutterCallbackImpl implements Camera.ShutterCallback {

    CameraPreview preview;
    ShutterCallbackImpl(CameraPreview preview){
        this.preview = preview;
    }

    @Override
    public final void onShutter() {
    }
}
