/*
 * Runs the self-timer before a capture. Each one-second tick writes the whole seconds left into
 * countdownText. onFinish hides that text and, unless the activity is paused, builds the dialog
 * pair for the current previewMode if needed and starts the capture with it. In every case,
 * including when paused, the shutter button is made clickable again at the end.
 */
package com.melvator.locationonphoto;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

/**
 * Shows the seconds left in countdownText, then opens the settings dialog that previewMode selects.
 */
final class PreviewCountdownTimer extends CountDownTimer {

    final MainActi activity;

    PreviewCountdownTimer(MainActi activity, long millis) {
        // millis is the whole delay, and ticks come every 1000 ms.
        super(millis,1000);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        this.activity.countdownText.setVisibility(View.GONE);
        // When paused, no photo is taken, but the button is still re-enabled below.
        if (!this.activity.paused) {
            // previewMode 0 or 2 uses PhotoLocationDialog, and any other value uses
            // ExtraSettingsDialogController. Building one pair nulls the other, so only one is
            // kept.
            if ((this.activity.globals.previewMode == 0) || (this.activity.globals.previewMode == 2)) {
                // The pair is rebuilt if either half is null, so switching modes back and forth
                // creates fresh objects.
                if ((this.activity.photoSettingsDialog == null) || (this.activity.settingsDialogController == null)) {
                    this.activity.photoSettingsDialog = new Dialog(this.activity);
                    this.activity.settingsDialogController = new PhotoLocationDialog(this.activity.photoSettingsDialog,this.activity.getApplicationContext(), this.activity.previewOverlay, this.activity.cameraPreview,this.activity);
                   this.activity.extraSettingsDialog = null;
                   this.activity.extraSettingsDialogController = null;
                }
                this.activity.cameraPreview.capturePhotoGeotagged(this.activity.previewOverlay, this.activity.settingsDialogController, this.activity.thumbnailButton);
            }
            else {
                if ((this.activity.extraSettingsDialog == null) || (this.activity.extraSettingsDialogController == null)) {
                    this.activity.photoSettingsDialog = null;
                    this.activity.settingsDialogController = null;
                    this.activity.extraSettingsDialog = new Dialog(this.activity);
           this.activity.extraSettingsDialogController = new ExtraSettingsDialogController(this.activity.extraSettingsDialog,this.activity.getApplicationContext(), this.activity.previewOverlay, this.activity.cameraPreview,this.activity);
                }
                this.activity.cameraPreview.capturePhoto(this.activity.previewOverlay, this.activity.extraSettingsDialogController, this.activity.thumbnailButton);
            }
        }
        // Re-enabling the button also lets ActivityOrientationListener, which ignores readings
        // while the button is unclickable, resume.
        this.activity.takePictureButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4300 ms left shows as 4.
        this.activity.countdownText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
