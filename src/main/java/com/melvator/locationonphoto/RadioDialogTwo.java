/*
 * Two radios choose distanceUnit. OK saves it to globals and to "Unit_Format_Spinner1" in
 * "UserDefault", then dismisses. Cancel closes without writing anything.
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
 * Units (menu row 6): 0 metres, 1 feet.
 */
public final class RadioDialogTwo {
    Dialog dialog;
    Context context;
    Activity activity;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    RadioButton firstRadio;
    RadioButton secondRadio;

    public RadioDialogTwo(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_Unit));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_radio_two);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        // Dlg_Radio1 selects metres and Dlg_Radio2 selects feet.
        this.firstRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio1);
        this.secondRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio2);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the second radio is read: the unit is feet when it is checked and metres
            // otherwise, including when neither radio is checked.
            globals.distanceUnit = secondRadio.isChecked() ? 1 : 0;
            // Written right after the global, so both hold the same unit once the dialog closes.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putInt("Unit_Format_Spinner1", globals.distanceUnit).commit();
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves distanceUnit and its key unchanged.
            dialog.cancel();
        }
    };
}
