/*
 * Handles the settings dialog's OK button. It copies every spinner's selected position into the
 * shared GlobalVariable, writes the same ten integers to the "UserDefault" preferences, then
 * refreshes the overlay's paints and closes the dialog. Positions are stored rather than colors or
 * sizes, so the order of each label array in TextSettingsDialog is part of the saved meaning.
 * Reordering a list would change what an already saved number selects.
 */
package com.melvator.locationonphoto;

import android.content.SharedPreferences;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final TextSettingsDialog owner;
    
    OkClickListener(TextSettingsDialog owner) {
    	this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.globalVariable.textColor = owner.textColorSpinner.getSelectedItemPosition();
        owner.globalVariable.textTransparency = owner.textTransparencySpinner.getSelectedItemPosition();
        owner.globalVariable.textStyle = owner.textStyleSpinner.getSelectedItemPosition();
        owner.globalVariable.fontFamily = owner.fontFamilySpinner.getSelectedItemPosition();
        owner.globalVariable.textSize = owner.textSizeSpinner.getSelectedItemPosition();
        owner.globalVariable.backgroundColor = owner.backgroundColorSpinner.getSelectedItemPosition();
        owner.globalVariable.backgroundTransparency = owner.backgroundTransparencySpinner.getSelectedItemPosition();
        owner.globalVariable.backgroundWidth = owner.backgroundWidthSpinner.getSelectedItemPosition();
        owner.globalVariable.backgroundHeight = owner.backgroundHeightSpinner.getSelectedItemPosition();
        owner.globalVariable.textOnCameraPreview = owner.cameraPreviewSpinner.getSelectedItemPosition();
        
        // Mode 0 is Context.MODE_PRIVATE. The keys mirror the GlobalVariable fields one to one,
        // ten in all.
        SharedPreferences.Editor prefsEditor = (owner.activity).getSharedPreferences("UserDefault", 0).edit();
        prefsEditor.putInt("Text_Color", owner.globalVariable.textColor);
        prefsEditor.putInt("Text_Transparency", owner.globalVariable.textTransparency);
        prefsEditor.putInt("Text_Style", owner.globalVariable.textStyle);
        prefsEditor.putInt("Text_FontFamily", owner.globalVariable.fontFamily);
        prefsEditor.putInt("Text_Size", owner.globalVariable.textSize);
        prefsEditor.putInt("Background_Color", owner.globalVariable.backgroundColor);
        prefsEditor.putInt("Background_Transparency", owner.globalVariable.backgroundTransparency);
        prefsEditor.putInt("Background_Width", owner.globalVariable.backgroundWidth);
        prefsEditor.putInt("Background_Height", owner.globalVariable.backgroundHeight);
        prefsEditor.putInt("Text_CameraPreview", owner.globalVariable.textOnCameraPreview);
        // commit writes synchronously, so the values are on disk before the overlay refresh and
        // the dismiss below.
        prefsEditor.commit();

        // Runs only after every globalVariable field above holds its new position.
        owner.overlay.updatePaints();
        owner.dialog.dismiss();
    }
}
