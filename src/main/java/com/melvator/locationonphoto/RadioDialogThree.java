/*
 * Three radios map to coordinateFormat 0..2. OK stores the choice in globals, commits it under
 * "GPS_Format_Spinner1" in "UserDefault" and dismisses. Cancel closes without writing anything.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

/**
 * Coordinate format (menu row 7): 0 decimal degrees, 1 degrees and decimal minutes, 2 degrees,
 * minutes and seconds (LocationOverlayView.formatCoordinate).
 */
public final class RadioDialogThree {
    Dialog dialog;
    Context context;
    Activity activity;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    RadioButton firstRadio;
    RadioButton secondRadio;
    RadioButton thirdRadio;

    public RadioDialogThree(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.resources = context.getResources();
        // Requires the application to be a GlobalVariable, or the cast throws ClassCastException.
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_GpsFormat));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_radio_three);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        // Dlg_Radio1 to Dlg_Radio3 are formats 0, 1 and 2, in that order.
        this.firstRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio1);
        this.secondRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio2);
        this.thirdRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio3);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order, and the else covers both the third radio and the case where
            // none is checked, so an empty choice saves format 2.
            if (firstRadio.isChecked())
                globals.coordinateFormat = 0;
            else if (secondRadio.isChecked())
                globals.coordinateFormat = 1;
            else
                globals.coordinateFormat = 2;
            // Mode 0 is MODE_PRIVATE; commit writes synchronously, before the dismiss below.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putInt("GPS_Format_Spinner1", globals.coordinateFormat).commit();
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves coordinateFormat and its key unchanged.
            dialog.cancel();
        }
    };
}
