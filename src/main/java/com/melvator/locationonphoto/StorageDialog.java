/*
 * Builds the storage options dialog around a Dialog supplied by the caller. It sets the title,
 * layout and colours, finds the checkboxes, path label and buttons, and attaches the OK, Cancel
 * and path listeners. The caller fills the widgets and shows it. The listeners later read the
 * boxes and path back into GlobalVariable.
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
import android.widget.CheckBox;
import android.widget.TextView;

public final class StorageDialog {
    /**
     * Set by StoragePathListener each time the path button is pressed.
     */
    FileBrowser browser = null;
    Activity activity;
    CheckBox dayCsvBox;
    CheckBox dayTxtBox;
    Resources resources;
    Context context;
    Dialog dialog;
    Button cancelButton;
    Button okButton;
    CheckBox monthTxtBox;
    CheckBox photoTxtBox;
    /**
     * Folder chosen in this dialog, without a trailing slash. It is null until the opener or the
     * path button fills it.
     */
    String path = null;
    Button pathButton;
    TextView pathText;
    /**
     * The application object, cast to GlobalVariable, which holds the settings shared with the
     * other dialogs.
     */
    GlobalVariable globals;
    CheckBox originalFileBox;
    CheckBox photoCsvBox;
    CheckBox monthCsvBox;
    /**
     * Created in field initializers. They only keep the reference to this object and read its
     * fields when clicked, after the constructor has finished.
     */
    View.OnClickListener okListener = new StorageOkListener(this);
    View.OnClickListener cancelListener = new StorageCancelListener(this);
    View.OnClickListener pathListener = new StoragePathListener(this);

    public StorageDialog(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.resources = this.context.getResources();
        this.globals = (GlobalVariable) this.context.getApplicationContext();
        this.dialog.setTitle(this.resources.getString(R.string.Setting_Storage));
        // A back press cancels without saving.
        this.dialog.setCancelable(true);
        // The layout must be set before any findViewById below, or the lookups return null.
        this.dialog.setContentView(R.layout.dialog_storage);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.originalFileBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_OriginalFile_CheckBox1);
        this.photoTxtBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox);
        this.dayTxtBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Day_CheckBox);
        this.monthTxtBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_TxtFile_Month_CheckBox);
        this.photoCsvBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Photo_CheckBox);
        this.dayCsvBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Day_CheckBox);
        this.monthCsvBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_CSVFile_Month_CheckBox);
        this.pathButton = (Button) this.dialog.findViewById(R.id.Dlg_StoragePath_Button);
        this.pathText = (TextView) this.dialog.findViewById(R.id.Dlg_StoragePath_TextView);
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
        this.pathButton.setOnClickListener(this.pathListener);
	}
	
}
