/*
 * Restores the camera screen after a dialog is cancelled. If the orientation lock setting differs
 * from the saved one, it reapplies the lock and turns the orientation listener on for mode 0 and
 * off otherwise. It then restarts the preview, refreshes the flash button and marks the menu
 * closed.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

final class PreviewResumeOnCancelListener implements DialogInterface.OnCancelListener {

    final MainActi activity;

    PreviewResumeOnCancelListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.activity.globals.savedOrientationLock != this.activity.globals.orientationMode) {
            this.activity.cameraPreview.applyOrientationLock();
            if (this.activity.orientationListener.canDetectOrientation()) {
                if (this.activity.globals.orientationMode == 0) {
                    this.activity.orientationListener.enable();
                } else {
                    this.activity.orientationListener.disable();
                }
            }
        }

        this.activity.cameraPreview.camera.startPreview();

        this.activity.updateFlashButton();

        this.activity.menuDialogController.menuOpen = false;
    }

}
