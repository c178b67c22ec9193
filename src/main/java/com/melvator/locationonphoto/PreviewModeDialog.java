/*
 * Builds the preview mode dialog in the constructor and keeps only the dialog, the context, the
 * activity and the shared globals. OK turns the radio group into previewMode 0, 1 or 2, stores the
 * note text as the newest comment, commits both to "UserDefault" and dismisses. Cancel closes
 * without writing anything.
 */
package com.melvator.locationonphoto;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Preview mode (menu row 1) and the note the quick mode stamps. The photo dialog pair for a new
 * mode needs no work here, so the views and dialogs handed in are not kept: PreviewCountdownTimer
 * builds the pair when it is null, and the one pair kept serves both mode 0 and mode 2.
 */
public final class PreviewModeDialog {
    Dialog dialog;
    Context context;
    MainActi activity;
    Resources resources;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    EditText noteText;
    RadioGroup previewModeGroup;

    public PreviewModeDialog(Dialog dialog, Context context, MainActi activity, LocationOverlayView overlayView,
            CameraPreview preview, Dialog photoSettingsDialog, Dialog extraSettingsDialog, PhotoLocationDialog photoLocationDialog,
            ExtraSettingsDialogController extraSettingsDialogController) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Opt_Title_PreviewMode));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_preview_mode);
        // Uses the same title colour and white background as the other options dialogs.
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.noteText = (EditText) this.dialog.findViewById(R.id.Dlg_PreviewMode_Comment_EditText);
        this.previewModeGroup = (RadioGroup) this.dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup);

        // The listeners come from field initializers, which run before this body, so neither is
        // null here.
        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getCheckedRadioButtonId returns -1 when nothing is checked. That falls through to
            // the else, so an empty choice saves quick mode 2, the same as the quick radio.
            int checked = previewModeGroup.getCheckedRadioButtonId();
            if (checked == R.id.Dlg_PreviewMode_Standard_RadioButton)
                globals.previewMode = 0;
            else if (checked == R.id.Dlg_PreviewMode_Full_RadioButton)
                globals.previewMode = 1;
            else
                globals.previewMode = 2;
            // Slot 0 is overwritten in place, not shifted into the history; an empty field stores
            // an empty string.
            globals.comments[0] = noteText.getText().toString();
            // Mode 0 is MODE_PRIVATE. The keys "PreviewMode" and "Comment0" are the ones
            // loadPreferences reads back, as GlobalVariable records.
            activity.getSharedPreferences("UserDefault", 0).edit()
                    .putInt("PreviewMode", globals.previewMode)
                    .putString("Comment0", globals.comments[0])
                    .commit();
            dialog.dismiss();
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves previewMode and the note as they were.
            dialog.cancel();
        }
    };
}
