/*
 * Turns raw sensor angles into one of four screen rotations and applies a new one only after it
 * has been read steadily. Each reading within 20 degrees of an axis is snapped to 0, 90, 180 or
 * 270, and readings between these bands are ignored. A candidate is kept in the activity's
 * pendingDeviceOrientation and counted in sameOrientationReadings. Once enough readings agree, it
 * becomes lastDeviceOrientation and updateScreenOrientation runs. Readings are dropped while the
 * preview, menu or globals are null, while a settings dialog or the menu is open, or while the
 * shutter button is not clickable.
 */
package com.melvator.locationonphoto;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Listener for device orientation changes
 */

final class ActivityOrientationListener extends OrientationEventListener {

    final MainActi activity;

    ActivityOrientationListener(MainActi activity, Context context) {
        super(context,SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // The null checks come first so the field reads after them cannot throw;
        // PreviewCountdownTimer makes the shutter clickable again when it finishes.
        if ((this.activity.cameraPreview == null) || (this.activity.menuDialogController == null)
                || (this.activity.globals == null) || (this.activity.cameraPreview.settingsOpen)
                || (this.activity.menuDialogController.menuOpen) || (!this.activity.takePictureButton.isClickable())) {
            return;
        }

        // OrientationEventListener reports ORIENTATION_UNKNOWN when the device lies flat, so
        // no rotation is inferred from it.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        int wantedOrientation = 0;
        boolean change = false;

        // Tilt and screen rotation run opposite ways: a reading of 85 gives 270 and a reading of
        // 275 gives 90. Readings such as 30 or 130 fall between bands and change nothing.
        if ((orientation > 340) || (orientation < 20)) {
            wantedOrientation = 0;
            change = true;
        }
        else if ((orientation > 70) && (orientation < 110)) {
            wantedOrientation = 270;
            change = true;
        }
        else if ((orientation > 160) && (orientation < 200)) {
            wantedOrientation = 180;
            change = true;
        }
        else if ((orientation > 250) && (orientation < 290)) {
            wantedOrientation = 90;
            change = true;
        }

        if (!change) {
            return;
        }

        if (this.activity.lastDeviceOrientation == wantedOrientation) {
            return;
        }

        // sameOrientationReadings counts consecutive readings in the same band.
        boolean sameOrientation = (this.activity.pendingDeviceOrientation == wantedOrientation);

        // orientation change (still) needs to be applied
        if (!sameOrientation) { //Changed
            this.activity.sameOrientationReadings = 0;
            this.activity.pendingDeviceOrientation = wantedOrientation;
        }
        else {
            // wait for several equal readings before applying
            if (this.activity.sameOrientationReadings < 5) {
                this.activity.sameOrientationReadings++;
            } else {
                // A change is applied only while orientationChanged is false and orientationMode
                // is 0.
                if ((!this.activity.orientationChanged) && (this.activity.pendingDeviceOrientation != this.activity.lastDeviceOrientation)) {
                    if (this.activity.globals.orientationMode == 0) {
                        // skip direct 180-degree switches
                        if (((this.activity.pendingDeviceOrientation != 90) || (this.activity.lastDeviceOrientation != 270))
                                && ((this.activity.pendingDeviceOrientation != 270) || (this.activity.lastDeviceOrientation != 90))
                                && ((this.activity.pendingDeviceOrientation != 0) || (this.activity.lastDeviceOrientation != 180))
                                && ((this.activity.pendingDeviceOrientation != 180) || (this.activity.lastDeviceOrientation != 0))) {

                            this.activity.orientationChanged = true;
                            this.activity.lastDeviceOrientation = this.activity.pendingDeviceOrientation;

                            this.activity.updateScreenOrientation();
                        }

                    }
                }
            }
        }
    }
}
