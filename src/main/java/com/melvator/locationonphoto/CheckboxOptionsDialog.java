/*
 * Builds the stamp fields dialog once and wires its OK and Cancel buttons; nothing is read from
 * the controls until OK is pressed. The constructor inflates the layout and fills two spinners:
 * the center mark, and the picture sizes, whose positions are the indexes of globals.pictureSizes.
 * OK copies every control into the shared GlobalVariable, asks the preview to apply the chosen
 * size, commits the same values to the "UserDefault" preferences and dismisses. Cancel closes
 * without writing anything.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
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
 * Stamp fields (menu row 0): which fields go on the photo, the center mark and the picture size of
 * the current camera. OK copies the controls into globals and the preferences.
 */
public final class CheckboxOptionsDialog {
    Dialog dialog;
    Context context;
    Activity activity;
    CameraPreview preview;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    CheckBox accuracyBox;
    CheckBox timeBox;
    CheckBox lastCommentBox;
    CheckBox coordinatesBox;
    CheckBox altitudeBox;
    CheckBox noteBox;
    Spinner centerMarkSpinner;
    Spinner pictureSizeSpinner;

    public CheckboxOptionsDialog(Dialog dialog, Context context, Activity activity, CameraPreview preview) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.preview = preview;
        this.resources = context.getResources();
        // The application object must be a GlobalVariable, or this cast throws ClassCastException;
        // every dialog here reads and writes that one shared instance.
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_Fields));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_checkbox);
        // Every options dialog in this package sets the same title colour and white background.
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // The views are looked up only after setContentView, so findViewById searches the
        // dialog_checkbox layout.
        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.accuracyBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_Accuracy_CheckBox);
        this.timeBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_SaveTime_CheckBox);
        this.lastCommentBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CommentLast_CheckBox);
        this.coordinatesBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_LatLon_CheckBox);
        this.altitudeBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_Altitude_CheckBox);
        this.noteBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_Comment_CheckBox);
        this.centerMarkSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_CentralPoint_Spinner);
        this.pictureSizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_PictureSize_Spinner);

        // Mark 0 draws nothing, 1 to 3 draw it at a quarter, half or three quarters of its size,
        // 4 to 9 all draw it at full size (PhotoLocationDialog, ExtraSettingsDialogController).
        String none = resources.getString(R.string.Opt_CenterMark_None);
        // There are ten entries, so the spinner position is the centerMark value itself, 0..9,
        // with no offset.
        String[] marks = new String[]{none, "25%", "50%", "75%", "100%", "100%", "100%", "100%", "100%", "100%"};
        ArrayAdapter<String> markAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, marks);

        // Sizes are named as SettingsDialog names them.
        String[] sizes = new String[globals.pictureSizes.length];
        // Position j of the spinner is index j of globals.pictureSizes. That array must be set
        // before this constructor runs, or reading its length throws NullPointerException.
        for (int j = 0; j < globals.pictureSizes.length; j++) {
            int width = globals.pictureSizes[j].width;
            int height = globals.pictureSizes[j].height;
            sizes[j] = width + "x" + height;
            // Each size gets at most one tag, and the non recommended test is checked before the
            // ratio tests. Example: 640x480 is 307200 pixels, which is at least 289920; if it is
            // also not above pictureProposedLimit, 640*3 = 480*4 = 1920 gives " [4:3]". 320x240 is
            // only 76800 pixels, so it is marked non recommended instead. A size that matches
            // neither ratio gets no tag.
            if (width * height > globals.pictureProposedLimit || width * height < 289920)
                sizes[j] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if (width * 3 == height * 4 || width * 4 == height * 3)
                sizes[j] += " [4:3]";
            else if (width * 9 == height * 16 || width * 16 == height * 9)
                sizes[j] += " [16:9]";
        }
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, sizes);

        // The drop down rows use the same item layout as the closed spinner.
        markAdapter.setDropDownViewResource(R.layout.spinner_itm);
        sizeAdapter.setDropDownViewResource(R.layout.spinner_itm);
        this.centerMarkSpinner.setAdapter(markAdapter);
        this.pictureSizeSpinner.setAdapter(sizeAdapter);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            globals.showAccuracy = accuracyBox.isChecked();
            globals.timeEnabled = timeBox.isChecked();
            // commentEnabled2 follows the last comment box and commentEnabled1 the note box, and
            // the preference keys below keep that pairing.
            globals.commentEnabled2 = lastCommentBox.isChecked();
            globals.showLatitude = coordinatesBox.isChecked();
            // One coordinates box sets both latitude and longitude, so this dialog always saves
            // the two flags as equal.
            globals.showLongitude = coordinatesBox.isChecked();
            globals.showAltitude = altitudeBox.isChecked();
            globals.commentEnabled1 = noteBox.isChecked();
            globals.centerMark = centerMarkSpinner.getSelectedItemPosition();
            // The size index is stored per camera, and only the slot for the current cameraId
            // changes. cameraId must be 0..3, the length of pictureSizeIndex.
            globals.pictureSizeIndex[globals.cameraId] = pictureSizeSpinner.getSelectedItemPosition();
            // This runs after the index is stored and before the preferences are written, so the
            // globals already hold the new size when it is called.
            preview.applyPictureSize();
            // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously before the dialog
            // closes. The size key carries the camera id; for camera 1 it is
            // "Camera_SupportedSizes_Spinner1_cid1".
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putBoolean("Accuracy_CheckBox1", globals.showAccuracy)
                    .putBoolean("SaveTime_CheckBox1", globals.timeEnabled)
                    .putBoolean("Comment_CheckBox2", globals.commentEnabled2)
                    .putBoolean("Latitude_CheckBox1", globals.showLatitude)
                    .putBoolean("Longitude_CheckBox1", globals.showLongitude)
                    .putBoolean("Altitude_CheckBox1", globals.showAltitude)
                    .putBoolean("Comment_CheckBox1", globals.commentEnabled1)
                    .putInt("CentralPoint_Spinner1", globals.centerMark)
                    .putInt("Camera_SupportedSizes_Spinner1_cid" + globals.cameraId, globals.pictureSizeIndex[globals.cameraId])
                    .commit();
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike dismiss, cancel also runs any cancel listener set on the dialog; no global or
            // preference is touched.
            dialog.cancel();
        }
    };
}
