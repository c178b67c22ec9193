/*
 * Looks up fourteen radios in order in the constructor. On OK it puts them into an array whose
 * position is the format index, and the checked radio's position becomes dateFormatIndex. That
 * index is committed under "SaveTime_Format_Spinner1" before the dialog is dismissed. Cancel
 * leaves the format as it was.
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
 * Date and time format (menu row 8): the radios in order are dateFormatIndex 0 to 13, each
 * labelled with the pattern PhotoLocationDialog uses for it.
 */
public final class RadioDialogFourteen {
    Dialog dialog;
    Context context;
    Activity activity;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    /**
     * firstRadio to fourteenthRadio hold Dlg_Radio1 to Dlg_Radio14, so radio n selects format n -
     * 1.
     */
    RadioButton firstRadio;
    RadioButton secondRadio;
    RadioButton thirdRadio;
    RadioButton fourthRadio;
    RadioButton fifthRadio;
    RadioButton sixthRadio;
    RadioButton seventhRadio;
    RadioButton eighthRadio;
    RadioButton ninthRadio;
    RadioButton tenthRadio;
    RadioButton eleventhRadio;
    RadioButton twelfthRadio;
    RadioButton thirteenthRadio;
    RadioButton fourteenthRadio;

    public RadioDialogFourteen(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_TimeFormat));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_radio_fourteen);
        // Uses the same title colour and white background as the other options dialogs.
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.firstRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio1);
        this.secondRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio2);
        this.thirdRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio3);
        this.fourthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio4);
        this.fifthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio5);
        this.sixthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio6);
        this.seventhRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio7);
        this.eighthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio8);
        this.ninthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio9);
        this.tenthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio10);
        this.eleventhRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio11);
        this.twelfthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio12);
        this.thirteenthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio13);
        this.fourteenthRadio = (RadioButton) this.dialog.findViewById(R.id.Dlg_Radio14);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The array is rebuilt from the fields on every click, and its order, not the field
            // names, defines the index. Putting a radio in elsewhere shifts every later format by
            // one.
            RadioButton[] radios = {firstRadio, secondRadio, thirdRadio, fourthRadio, fifthRadio, sixthRadio,
                    seventhRadio, eighthRadio, ninthRadio, tenthRadio, eleventhRadio, twelfthRadio,
                    thirteenthRadio, fourteenthRadio};
            // With no radio checked the format stays as it was.
            for (int i = 0; i < radios.length; i++) {
                if (radios[i].isChecked())
                    globals.dateFormatIndex = i;
            }
            // The index is committed even when it has not changed, so afterwards the key always
            // matches the value in globals.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putInt("SaveTime_Format_Spinner1", globals.dateFormatIndex).commit();
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike dismiss, cancel also runs any cancel listener set on the dialog; nothing is
            // saved.
            dialog.cancel();
        }
    };
}
