/*
 * Builds a camera settings dialog from the values CameraPreview keeps in GlobalVariable: cameras,
 * supported picture sizes, flash modes and a countdown timer, plus two checkboxes. Size and flash
 * spinner positions are indexes into globals.pictureSizes and globals.flashModes, so OK stores
 * them straight into the per-camera index arrays, pushes them to the camera through the preview
 * and writes several values to the UserDefault preferences. Choosing another camera switches it at
 * once, before OK or Cancel is pressed.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public final class SettingsDialog {
    Dialog dialog;
    Activity activity;
    private Context context;
    CameraPreview preview;
    Resources resources;
    Button okButton;
    Button cancelButton;
    Spinner cameraSpinner;
    GlobalVariable globals;
    Spinner sizeSpinner;
    Spinner flashSpinner;
    Spinner timerSpinner;
    CheckBox keepCountDownCheckBox;
    CheckBox pictureSoundCheckBox;

    public SettingsDialog(Dialog dialog, Context context, Activity activity, CameraPreview preview) {
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.preview = preview;
        this.resources = context.getResources();
        // The application object must be a GlobalVariable for this cast to succeed.
        globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_Camera));
        this.dialog.setCancelable(true);

        // The layout has to be set before the findViewById calls below, which look up views inside
        // it.
        this.dialog.setContentView(R.layout.dialog_camera);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.cameraSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
        this.sizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        this.flashSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
        this.timerSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
        this.keepCountDownCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox);
        this.pictureSoundCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_PictureSound_CheckBox1);

        // The first two cameras have their own labels. Later ones get the Camera_No text plus a
        // 1-based number, so index 2 shows 3. Only the first four are listed, as choices are kept
        // for camera ids 0 to 3.
        String[] cameras = new String[Math.min(globals.cameraCount, 4)];
        for (int i = 0; i < globals.cameraCount && i < 4; i++) {
            if (i == 0)
                cameras[0] = resources.getString(R.string.Camera_No_1);
            else if (i == 1)
                cameras[1] = resources.getString(R.string.Camera_No_2);
            else
                cameras[i] = resources.getString(R.string.Camera_No) + (i + 1);
        }

        final ArrayAdapter<String> cameraAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, cameras);

        // Built once here from the sizes of the camera active at this moment.
        final String[] sizes = new String[globals.pictureSizes.length];
        for (int j = 0; j < globals.pictureSizes.length; j++) {
            sizes[j] = String.valueOf(globals.pictureSizes[j].width) + "x" + String.valueOf(globals.pictureSizes[j].height);
            // Sizes above pictureProposedLimit or below 289,920 pixels are marked not recommended.
            // Otherwise the aspect tag is found by cross-multiplying in either orientation, for
            // example 1600·3 = 4800 = 1200·4 for 4:3.
            if (globals.pictureSizes[j].width * globals.pictureSizes[j].height > globals.pictureProposedLimit) {
                sizes[j] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            }
            else if (globals.pictureSizes[j].width * globals.pictureSizes[j].height < 289920)
                sizes[j] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if ((globals.pictureSizes[j].width * 3 == globals.pictureSizes[j].height * 4) || (globals.pictureSizes[j].width * 4 == globals.pictureSizes[j].height * 3))
                sizes[j] += " [4:3]";
            else if ((globals.pictureSizes[j].width * 9 == globals.pictureSizes[j].height * 16) || (globals.pictureSizes[j].width * 16 == globals.pictureSizes[j].height * 9))
                sizes[j] += " [16:9]";
        }

        final ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, sizes);

        // Without flash support the spinner shows one placeholder and is disabled; OK still stores
        // its position 0, which applyFlashMode ignores because flashModes is null.
        String[] modes = null;
        final ArrayAdapter<String> flashAdapter;
        if (globals.flashModes == null) {
            modes = new String[]{resources.getString(R.string.Setting_SupportedFlashModes_NoFlash)};
            this.flashSpinner.setEnabled(false);

        } else {
            modes = new String[globals.flashModes.length];
            // Positions match indexes into globals.flashModes, which OK relies on when storing
            // flashModeIndexes.
            for (int k = 0; k < globals.flashModes.length; k++) {
                if (globals.flashModes[k].equals("off"))
                    modes[k] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
                else if (globals.flashModes[k].equals("auto"))
                    modes[k] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
                else if (globals.flashModes[k].equals("on"))
                    modes[k] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
                else if (globals.flashModes[k].equals("torch"))
                    modes[k] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
                else if (globals.flashModes[k].equals("red-eye"))
                    modes[k] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
            }
            this.flashSpinner.setEnabled(true);
        }
        flashAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, modes);

        // Positions 0..7 mean off, 1, 2, 3, 5, 10, 15 and 20 seconds, the order okListener's
        // switch maps to milliseconds; position 0 reuses the flash OFF label.
        final String[] timer = new String[]{resources.getString(R.string.Setting_SupportedFlashModes_OFF), "1 " + resources.getString(R.string.Setting_CountDownTimer_Second), "2 " + resources.getString(R.string.Setting_CountDownTimer_Seconds),
                "3 " + resources.getString(R.string.Setting_CountDownTimer_Seconds), "5 " + resources.getString(R.string.Setting_CountDownTimer_Seconds), "10 " + resources.getString(R.string.Setting_CountDownTimer_Seconds),
                "15 " + resources.getString(R.string.Setting_CountDownTimer_Seconds), "20 " + resources.getString(R.string.Setting_CountDownTimer_Seconds)};
        final ArrayAdapter<String> timerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, timer);

        // Items and drop-down rows share the spinner_itm layout.
        cameraAdapter.setDropDownViewResource(R.layout.spinner_itm);
        sizeAdapter.setDropDownViewResource(R.layout.spinner_itm);
        flashAdapter.setDropDownViewResource(R.layout.spinner_itm);
        timerAdapter.setDropDownViewResource(R.layout.spinner_itm);

        this.cameraSpinner.setAdapter(cameraAdapter);
        this.sizeSpinner.setAdapter(sizeAdapter);
        this.flashSpinner.setAdapter(flashAdapter);
        this.timerSpinner.setAdapter(timerAdapter);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
        // Only the camera spinner reacts to selection; the other spinners are read when OK is
        // pressed.
        this.cameraSpinner.setOnItemSelectedListener(this.cameraSelectListener);
    }

    /**
     * Stores the choices for the current camera id, applies size and flash to the open camera,
     * saves settings and closes the dialog. The size key carries the camera id, for example
     * Camera_SupportedSizes_Spinner1_cid1 for camera 1; the flash choice is not written to
     * preferences.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            globals.keepCountDown = keepCountDownCheckBox.isChecked();
            globals.pictureSound = pictureSoundCheckBox.isChecked();
            // Both positions index arrays built in the constructor and are stored under whichever
            // camera globals.cameraId now names.
            globals.flashModeIndexes[globals.cameraId] = flashSpinner.getSelectedItemPosition();
            globals.pictureSizeIndex[globals.cameraId] = sizeSpinner.getSelectedItemPosition();
            // applyPictureSize and applyFlashMode read the indexes just stored.
            preview.applyPictureSize();
            preview.applyFlashMode();
            // The countdown is stored in ms, only when keepCountDown is checked; otherwise
            // countDownMillis keeps its value.
            if (globals.keepCountDown) {
                switch (timerSpinner.getSelectedItemPosition()) {
                    case 0:
                        globals.countDownMillis = 0;
                        break;
                    case 1:
                        globals.countDownMillis = 1000;
                        break;
                    case 2:
                        globals.countDownMillis = 2000;
                        break;
                    case 3:
                        globals.countDownMillis = 3000;
                        break;
                    case 4:
                        globals.countDownMillis = 5000;
                        break;
                    case 5:
                        globals.countDownMillis = 10000;
                        break;
                    case 6:
                        globals.countDownMillis = 15000;
                        break;
                    case 7:
                        globals.countDownMillis = 20000;
                        break;
                }
            }
            // Written under the keys loadPreferences reads, so a restart keeps them.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putBoolean("KeepCountDownStatus", globals.keepCountDown)
                    .putInt("CountDownTimer", globals.countDownMillis)
                    .putBoolean("PictureSound_CheckBox1", globals.pictureSound)
                    .putInt("Camera_SupportedSizes_Spinner1_cid" + globals.cameraId, globals.pictureSizeIndex[globals.cameraId])
                    .commit();
            // dismiss() does not run the cancel path, so the camera chosen in the dialog stays.
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel() rather than dismiss(), so OptionCancelListener puts the camera back.
            dialog.cancel();
        }
    };

    /**
     * Spinner position equals the camera id, since cameras are listed in id order, and
     * re-selecting the current camera does nothing. cameraId changes first because switchCamera
     * opens globals.cameraId; surfaceCreated runs on the still-open camera before switchCamera
     * replaces it.
     */
    private AdapterView.OnItemSelectedListener cameraSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (globals.cameraId != position) {
                globals.cameraId = position;
                preview.surfaceCreated(preview.surfaceHolder);
                preview.switchCamera();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

}
