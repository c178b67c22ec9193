/*
 * Handles OK on the ExtraSettingsDialogController dialog. It copies the checkbox states into the
 * shared globals, records the typed comment, and then saves the photo and its side files in the
 * same order as the landscape photo dialog. Cached EXIF and GPS fields are cleared, the original
 * is optionally written, and the EXIF data is refilled. Text notes and CSV rows are then written
 * per photo, day and month as globals enable. Finally the photo is rendered, a media scan starts,
 * the thumbnail shows, settingsOpen is cleared and the dialog is dismissed.
 */
package com.melvator.locationonphoto;

import android.util.Log;
import android.view.View;

final class SettingsOkClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    SettingsOkClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {


        Log.e("ad","inig");
        // Globals are updated first; they also hold the save flags tested below.
        dialog.globals.commentEnabled1 = dialog.commentCheck1.isChecked();
        dialog.globals.commentEnabled2 = dialog.commentCheck2.isChecked();
        dialog.pushRecentComment(dialog.commentEdit.getText().toString());
        dialog.globals.showLatitude = dialog.latitudeCheck.isChecked();
        dialog.globals.showLongitude = dialog.longitudeCheck.isChecked();
        dialog.globals.showAltitude = dialog.altitudeCheck.isChecked();
        dialog.globals.showAccuracy = dialog.accuracyCheck.isChecked();
        dialog.globals.timeEnabled = dialog.timeCheck.isChecked();

        // Resetting hasExif and nulling the cached tags makes the check below call
        // updateExifFields, unless writeOriginalFile has set hasExif in between.
        dialog.hasExif = false;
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

        if (dialog.globals.saveOriginal)
            dialog.writeOriginalFile();

        if (!dialog.hasExif)
            dialog.hasExif = dialog.updateExifFields();

        // 0, 1 and 2 select per-photo, per-day and per-month files. Each write is wrapped on its
        // own, so a failure is swallowed and the other writes still run.
        if (dialog.globals.txtFilePerPhoto) {
            try {
                dialog.writeNoteText(0);
            } catch (Exception ignored) {
            }
        }

        if (dialog.globals.txtFilePerDay) {
            try {
                dialog.writeNoteText(1);
            } catch (Exception ignored) {
            }
        }

        if (dialog.globals.txtFilePerMonth) {
            try {
                dialog.writeNoteText(2);
            } catch (Exception ignored) {
            }
        }

        if (dialog.globals.csvFilePerPhoto) {
            try {
                dialog.writeCsv(0);
            } catch (Exception ignored) {
            }
        }

        if (dialog.globals.csvFilePerDay) {
            try {
                dialog.writeCsv(1);
            } catch (Exception ignored) {
            }
        }

        if (dialog.globals.csvFilePerMonth) {
            try {
                dialog.writeCsv(2);
            } catch (Exception ignored) {
            }
        }

        dialog.renderPhoto();
        dialog.connectScanner();
        dialog.showThumbnail();
        // Clearing settingsOpen lets ActivityOrientationListener react again; dismiss, not cancel,
        // leaves the dialog's cancel listener unfired.
        dialog.cameraPreview.settingsOpen = false;
        dialog.dialog.dismiss();
    }
}
