/*
 * OK button of the storage dialog. It copies each checkbox and the chosen path into
 * GlobalVariable, saves them to shared preferences and closes the dialog.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class StorageOkListener implements View.OnClickListener {
	final StorageDialog owner;
	
	StorageOkListener(StorageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
        this.owner.globals.saveOriginal = this.owner.originalFileBox.isChecked();
        this.owner.globals.txtFilePerPhoto = this.owner.photoTxtBox.isChecked();
        this.owner.globals.txtFilePerDay = this.owner.dayTxtBox.isChecked();
        this.owner.globals.txtFilePerMonth = this.owner.monthTxtBox.isChecked();
        this.owner.globals.csvFilePerPhoto = this.owner.photoCsvBox.isChecked();
        this.owner.globals.csvFilePerDay = this.owner.dayCsvBox.isChecked();
        this.owner.globals.csvFilePerMonth = this.owner.monthCsvBox.isChecked();
        // path is set by the opener before the dialog is shown, so this is the folder shown in the
        // label.
        this.owner.globals.storageDirectory = this.owner.path;
        // All values go into one edit, and commit() writes it synchronously. Changing a key string
        // stores the value under a new name.
        this.owner.activity.getSharedPreferences("UserDefault", 0).edit().putBoolean("OrigionalFile_CheckBox1", this.owner.globals.saveOriginal).putBoolean("TxtFile_Photo_CheckBox", this.owner.globals.txtFilePerPhoto).putBoolean("TxtFile_Day_CheckBox", this.owner.globals.txtFilePerDay).putBoolean("TxtFile_Month_CheckBox", this.owner.globals.txtFilePerMonth).putBoolean("CSVFile_Photo_CheckBox", this.owner.globals.csvFilePerPhoto).putBoolean("CSVFile_Day_CheckBox", this.owner.globals.csvFilePerDay).putBoolean("CSVFile_Month_CheckBox", this.owner.globals.csvFilePerMonth).putString("UserDefault_StorageDirectory", this.owner.globals.storageDirectory).commit();
        // dismiss() is used rather than cancel(), so the cancel listener does not run.
        this.owner.dialog.dismiss();
	}
}
