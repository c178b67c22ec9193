/*
 * Builds the orientation dialog from a spinner with three entries and two checkboxes. OK copies
 * them into globals and commits them to "UserDefault", then applies the lock through the preview
 * and switches the activity's orientation listener to match the mode. When the upload box is
 * checked, it also prepares a DeviceReport and runs a ReportTask with it. The dialog is dismissed
 * last, and Cancel changes nothing.
 */
package com.melvator.locationonphoto;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * Orientation (menu row 5): the screen orientation mode, the pixel rotation fix and the upload of
 * the device report.
 */
public final class ToggleDialog {
    Dialog dialog;
    Context context;
    MainActi activity;
    CameraPreview preview;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    Spinner orientationSpinner;
    CheckBox rotationBugBox;
    CheckBox uploadRotationBugBox;

    public ToggleDialog(Dialog dialog, Context context, MainActi activity, CameraPreview preview) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.preview = preview;
        this.resources = context.getResources();
        // Requires the application to be a GlobalVariable, or the cast throws ClassCastException.
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_Orientation));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_toggle);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.orientationSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Orientation_Spinner);
        this.rotationBugBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox);
        this.uploadRotationBugBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox);

        // Positions are orientationMode: 0 follows the sensor, 1 landscape, 2 portrait.
        String[] modes = new String[]{resources.getString(R.string.Opt_Orientation_Sensor),
                resources.getString(R.string.Opt_Orientation_Landscape), resources.getString(R.string.Opt_Orientation_Portrait)};
        // Both the closed spinner and its drop down use the shared spinner_itm layout.
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, modes);
        modeAdapter.setDropDownViewResource(R.layout.spinner_itm);
        this.orientationSpinner.setAdapter(modeAdapter);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner position, 0..2, is stored as the mode without translation.
            globals.orientationMode = orientationSpinner.getSelectedItemPosition();
            globals.orientationRotationBug = rotationBugBox.isChecked();
            globals.uploadOrientationRotationBug = uploadRotationBugBox.isChecked();
            // The values are committed before they are applied, so the preferences already hold
            // them if a later step throws.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putInt("Orientation_No_Spinner", globals.orientationMode)
                    .putBoolean("Orientation_RotationBug_CheckBox", globals.orientationRotationBug)
                    .putBoolean("UploadOrientationRotationBug_bool", globals.uploadOrientationRotationBug)
                    .commit();
            // Applied as PreviewResumeOnCancelListener does.
            preview.applyOrientationLock();
            // When the device cannot detect orientation, the listener keeps whatever state it had,
            // whatever the mode.
            if (activity.orientationListener.canDetectOrientation()) {
                // Only mode 0 follows the sensor; modes 1 and 2 turn the listener off.
                if (globals.orientationMode == 0)
                    activity.orientationListener.enable();
                else
                    activity.orientationListener.disable();
            }
            // The report is built only when the upload box is checked, and it carries the rotation
            // flag chosen in this dialog.
            if (globals.uploadOrientationRotationBug) {
                DeviceReport report = new DeviceReport();
                // The task starts only when prepareReport returns true, and it is given the
                // report's own reportUrl.
                if (report.prepareReport(globals.orientationRotationBug))
                    new ReportTask(report).execute(report.reportUrl);
            }
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves the orientation settings and the listener as they were.
            dialog.cancel();
        }
    };
}
