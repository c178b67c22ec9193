/*
 * Handles the OK button of PhotoLocationDialog by saving the typed comment and writing the photo
 * and its side files. It clears every cached EXIF and GPS field on the dialog, optionally writes
 * the original, and then refills the EXIF data. It writes text notes and CSV rows for each
 * per-photo, per-day and per-month option the settings enable. Last, it draws the overlay and
 * saves, starts a media scan, loads the thumbnail, clears settingsOpen and dismisses the dialog.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;

/**
 * Click on OK button of the photo location dialog.
 */

final class LandscapeOkClickListener implements android.view.View.OnClickListener {

    final PhotoLocationDialog dialog;

    LandscapeOkClickListener(PhotoLocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Log.e("onFinish", "onResume: " );

        // unwrap the view's context down to the hosting activity
        Context context = view.getContext();
        // The loop stops at the first Activity, and the cast throws ClassCastException if it is
        // not a MainActi. showAd runs before anything is saved.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper))
            context = ((ContextWrapper) context).getBaseContext();
        MainActi mainActivity = (MainActi) context;
        mainActivity.showAd();



        // The comment is taken from the edit box and recorded before any file is written.
        dialog.addRecentComment(dialog.commentEditText.getText().toString());
        // Resetting hasExif and nulling the cached tags makes the check below call
        // prepareExifData, unless writeOriginal has set hasExif in between.
        dialog.hasExif = false;

        dialog.defaultComment = "";
        dialog.userComment = "";
        dialog.exifSubSecTimeOriginal = null;
        dialog.exifSubSecTimeDigitized = null;
        dialog.exifSubSecTime = null;
        dialog.exifDateTimeDigitized = null;
        dialog.exifIsoSpeed = null;
        dialog.exifExposureTime = null;
        dialog.exifFNumber = null;
        dialog.gpsAltitudeRef = null;
        dialog.gpsAltitude = null;
        dialog.exifWhiteBalance = null;
        dialog.exifOrientation = null;
        dialog.exifModel = null;
        dialog.exifMake = null;
        dialog.exifImageWidth = null;
        dialog.exifImageLength = null;
        dialog.gpsTimeStamp = null;
        dialog.gpsProcessingMethod = null;
        dialog.gpsLongitudeRef = null;
        dialog.gpsLongitude = null;
        dialog.gpsLatitudeRef = null;
        dialog.gpsLatitude = null;
        dialog.gpsDateStamp = null;
        dialog.exifFocalLength = null;
        dialog.exifFlash = null;
        dialog.exifDateTime = null;

        if (dialog.settings.saveOriginal)
            dialog.writeOriginal();

        if (!dialog.hasExif)
            dialog.hasExif = dialog.prepareExifData();

        // The argument picks the file scope, 0 per photo, 1 per day and 2 per month, matching the
        // flags. Each write is wrapped on its own, so a failing one is skipped silently and the
        // rest still run.
        if (dialog.settings.txtFilePerPhoto) {
            try {
                dialog.writeNoteFile(0);
            } catch (Exception ignored) {
            }
        }

        if (dialog.settings.txtFilePerDay) {
            try {
                dialog.writeNoteFile(1);
            } catch (Exception ignored) {
            }
        }

        if (dialog.settings.txtFilePerMonth) {
            try {
                dialog.writeNoteFile(2);
            } catch (Exception ignored) {
            }
        }

        if (dialog.settings.csvFilePerPhoto) {
            try {
                dialog.writeCsv(0);
            } catch (Exception ignored) {
            }
        }

        if (dialog.settings.csvFilePerDay) {
            try {
                dialog.writeCsv(1);
            } catch (Exception ignored) {
            }
        }

        if (dialog.settings.csvFilePerMonth) {
            try {
                dialog.writeCsv(2);
            } catch (Exception ignored) {
            }
        }

        // These steps run after all notes and CSV files, whether or not those writes failed.
        dialog.drawOverlayAndSave();
        dialog.startMediaScan();
        dialog.loadThumbnail();
        // Clearing settingsOpen lets ActivityOrientationListener react to rotation again.
        dialog.cameraPreview.settingsOpen = false;

        // dismiss, unlike cancel on the cancel button's path, does not trigger an OnCancelListener
        // on the dialog.
        dialog.dialog.dismiss();


    }
}
