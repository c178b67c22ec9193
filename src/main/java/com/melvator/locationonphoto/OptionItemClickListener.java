/*
 * Opens the options dialog for the tapped menu row. A fresh Dialog gets an OptionCancelListener
 * carrying the position, is wrapped by the dialog class for that row, has its widgets pre-set from
 * the shared GlobalVariable state, and is shown. Positions 0 to 8 each map to one dialog; any
 * other position shows nothing. Rows 2 and 5 also snapshot a value as the dialog opens.
 */
package com.melvator.locationonphoto;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

final class OptionItemClickListener implements AdapterView.OnItemClickListener {
    final MenuDialogController owner;

	OptionItemClickListener(MenuDialogController menuDialogController) {
		this.owner = menuDialogController;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// A new Dialog is made per tap, so no widget state carries over between openings.
		Dialog dialog = new Dialog(this.owner.activity);
		// The cancel listener is attached for every row, but OptionCancelListener acts only for
		// position 2.
		dialog.setOnCancelListener(new OptionCancelListener(this, position));
        switch (position) {
            case 0:
                // Row 0 shows the checkbox options, and each box shows its stored flag so the
                // dialog opens reflecting the current settings.
                CheckboxOptionsDialog checkboxDialog = new CheckboxOptionsDialog(dialog,
                		owner.context,
                		owner.activity,
                		owner.cameraView);
                checkboxDialog.accuracyBox.setChecked(checkboxDialog.globals.showAccuracy);
                checkboxDialog.timeBox.setChecked(checkboxDialog.globals.timeEnabled);
                checkboxDialog.lastCommentBox.setChecked(checkboxDialog.globals.commentEnabled2);
                checkboxDialog.coordinatesBox.setChecked(checkboxDialog.globals.showLatitude);
                checkboxDialog.altitudeBox.setChecked(checkboxDialog.globals.showAltitude);
                checkboxDialog.noteBox.setChecked(checkboxDialog.globals.commentEnabled1);
                // centerMark is used directly as a spinner position, so it must lie within the
                // spinner's item count.
                checkboxDialog.centerMarkSpinner.setSelection(checkboxDialog.globals.centerMark);
                // The picture size index is stored per camera. cameraId picks which entry
                // applies, so it must be a valid index into pictureSizeIndex.
                checkboxDialog.pictureSizeSpinner.setSelection(checkboxDialog.globals.pictureSizeIndex[checkboxDialog.globals.cameraId]);
                checkboxDialog.dialog.show();
                return;
            case 1:
                // Row 1 is the preview mode dialog, which also receives the other dialogs and the
                // extra settings controller held by the menu owner.
                PreviewModeDialog previewDialog = new PreviewModeDialog(dialog,
                		owner.context,
                		owner.activity,
                		owner.overlayView,
                		owner.cameraView,
                		owner.photoSettingsDialog,
                		owner.extraSettingsDialog,
                		owner.photoLocationDialog,
                		owner.extraSettingsDialogController);
                // The note field shows the first entry of comments.
                previewDialog.noteText.setText(previewDialog.globals.comments[0]);
                // 0 selects Standard, 1 selects Full, and any other value, including negatives,
                // selects Quick.
                if (previewDialog.globals.previewMode == 0) {
                    previewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Standard_RadioButton);
                } else if (previewDialog.globals.previewMode == 1) {
                    previewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Full_RadioButton);
                } else {
                    previewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Quick_RadioButton);
                }
                previewDialog.dialog.show();
                return;
            case 2:
                // Row 2 holds the camera settings.
                SettingsDialog settingsDialog = new SettingsDialog(dialog,
                		owner.context,
                		owner.activity,
                		owner.cameraView);
                // Snapshot taken before the dialog opens. On cancel, OptionCancelListener compares
                // cameraId with it and switches back if they differ.
                settingsDialog.globals.savedCameraIndex = settingsDialog.globals.cameraId;
                settingsDialog.cameraSpinner.setSelection(settingsDialog.globals.cameraId);
                // Size and flash choices are both stored per camera and indexed by cameraId.
                settingsDialog.sizeSpinner.setSelection(settingsDialog.globals.pictureSizeIndex[settingsDialog.globals.cameraId]);
                settingsDialog.flashSpinner.setSelection(settingsDialog.globals.flashModeIndexes[settingsDialog.globals.cameraId]);
                settingsDialog.pictureSoundCheckBox.setChecked(settingsDialog.globals.pictureSound);
                // Map the delay in seconds to its spinner position
                int seconds = settingsDialog.globals.countDownMillis / 1000;
                if (seconds <= 3) {
                    settingsDialog.timerSpinner.setSelection(seconds);
                } else if (seconds == 5) {
                    settingsDialog.timerSpinner.setSelection(4);
                } else if (seconds == 10) {
                    settingsDialog.timerSpinner.setSelection(5);
                } else if (seconds == 15) {
                    settingsDialog.timerSpinner.setSelection(6);
                } else if (seconds == 20) {
                    settingsDialog.timerSpinner.setSelection(7);
                } else {
                    settingsDialog.timerSpinner.setSelection(0);
                }
                settingsDialog.keepCountDownCheckBox.setChecked(settingsDialog.globals.keepCountDown);
                settingsDialog.dialog.show();
                return;
            case 3:
                // Row 3 holds the storage options.
                StorageDialog storageDialog = new StorageDialog(dialog,
                		owner.context,
                		owner.activity);
                storageDialog.originalFileBox.setChecked(storageDialog.globals.saveOriginal);
                storageDialog.photoTxtBox.setChecked(storageDialog.globals.txtFilePerPhoto);
                storageDialog.dayTxtBox.setChecked(storageDialog.globals.txtFilePerDay);
                storageDialog.monthTxtBox.setChecked(storageDialog.globals.txtFilePerMonth);
                storageDialog.photoCsvBox.setChecked(storageDialog.globals.csvFilePerPhoto);
                storageDialog.dayCsvBox.setChecked(storageDialog.globals.csvFilePerDay);
                storageDialog.monthCsvBox.setChecked(storageDialog.globals.csvFilePerMonth);
                // A new StorageDialog starts with path null, so this always takes the stored
                // folder, or a default folder under external storage when none is stored.
                // StoragePathListener uses the same fallback.
                if (storageDialog.path == null) {
                    if (storageDialog.globals.storageDirectory != null) {
                        storageDialog.path = storageDialog.globals.storageDirectory;
                    } else {
                        storageDialog.path = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
                    }
                }
                // The label shows a trailing slash; the path itself has none.
                storageDialog.pathText.setText(storageDialog.path + "/");
                storageDialog.dialog.show();
                return;
            case 4:
                // Row 4 holds text style. Each spinner position is the stored index as is, so
                // stored values must lie within each spinner's range.
                TextSettingsDialog textDialog = new TextSettingsDialog(dialog,
                		owner.context,
                		owner.activity,
                		owner.overlayView);
                textDialog.textColorSpinner.setSelection(textDialog.globalVariable.textColor);
                textDialog.textTransparencySpinner.setSelection(textDialog.globalVariable.textTransparency);
                textDialog.textStyleSpinner.setSelection(textDialog.globalVariable.textStyle);
                textDialog.fontFamilySpinner.setSelection(textDialog.globalVariable.fontFamily);
                textDialog.textSizeSpinner.setSelection(textDialog.globalVariable.textSize);
                textDialog.backgroundColorSpinner.setSelection(textDialog.globalVariable.backgroundColor);
                textDialog.backgroundTransparencySpinner.setSelection(textDialog.globalVariable.backgroundTransparency);
                textDialog.backgroundWidthSpinner.setSelection(textDialog.globalVariable.backgroundWidth);
                textDialog.backgroundHeightSpinner.setSelection(textDialog.globalVariable.backgroundHeight);
                textDialog.cameraPreviewSpinner.setSelection(textDialog.globalVariable.textOnCameraPreview);
                textDialog.dialog.show();
                return;
            case 5:
                // Row 5 holds the orientation options.
                ToggleDialog toggleDialog = new ToggleDialog(dialog,
                		owner.context,
                		owner.activity,
                		owner.cameraView);
                toggleDialog.orientationSpinner.setSelection(toggleDialog.globals.orientationMode);
                // Snapshot of the orientation mode taken as the dialog opens, like
                // savedCameraIndex for row 2. OptionCancelListener does not restore it.
                toggleDialog.globals.savedOrientationLock = toggleDialog.globals.orientationMode;
                toggleDialog.rotationBugBox.setChecked(toggleDialog.globals.orientationRotationBug);
                toggleDialog.uploadRotationBugBox.setChecked(toggleDialog.globals.uploadOrientationRotationBug);
                toggleDialog.dialog.show();
                return;
            case 6:
                RadioDialogTwo radioTwoDialog = new RadioDialogTwo(dialog,
                		owner.context,
                		owner.activity);
                // 0 checks the first radio; any other value checks the second.
                if (radioTwoDialog.globals.distanceUnit == 0) {
                    radioTwoDialog.firstRadio.setChecked(true);
                } else {
                    radioTwoDialog.secondRadio.setChecked(true);
                }
                radioTwoDialog.dialog.show();
                return;
            case 7:
                RadioDialogThree radioThreeDialog = new RadioDialogThree(dialog,
                		owner.context,
                		owner.activity);
                // 0 and 1 pick the first two radios; any other value picks the third.
                if (radioThreeDialog.globals.coordinateFormat == 0) {
                    radioThreeDialog.firstRadio.setChecked(true);
                } else if (radioThreeDialog.globals.coordinateFormat == 1) {
                    radioThreeDialog.secondRadio.setChecked(true);
                } else {
                    radioThreeDialog.thirdRadio.setChecked(true);
                }
                radioThreeDialog.dialog.show();
                return;
            case 8:
                RadioDialogFourteen radioFourteenDialog = new RadioDialogFourteen(dialog,
                		owner.context,
                		owner.activity);
                // Indices 0 to 13 each check one radio; a value outside that range checks none
                // here.
                if (radioFourteenDialog.globals.dateFormatIndex == 0) {
                    radioFourteenDialog.firstRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 1) {
                    radioFourteenDialog.secondRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 2) {
                    radioFourteenDialog.thirdRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 3) {
                    radioFourteenDialog.fourthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 4) {
                    radioFourteenDialog.fifthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 5) {
                    radioFourteenDialog.sixthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 6) {
                    radioFourteenDialog.seventhRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 7) {
                    radioFourteenDialog.eighthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 8) {
                    radioFourteenDialog.ninthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 9) {
                    radioFourteenDialog.tenthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 10) {
                    radioFourteenDialog.eleventhRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 11) {
                    radioFourteenDialog.twelfthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 12) {
                    radioFourteenDialog.thirteenthRadio.setChecked(true);
                } else if (radioFourteenDialog.globals.dateFormatIndex == 13) {
                    radioFourteenDialog.fourteenthRadio.setChecked(true);
                }
                radioFourteenDialog.dialog.show();
                return;
            // For a row index outside 0 to 8, the Dialog built above is never shown.
            default:
                return;
        }
	}
}
