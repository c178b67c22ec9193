/*
 * Clears the preview's settingsOpen flag and cancels the extra settings dialog; unlike dismiss,
 * cancel also fires the dialog's cancel listener.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class SettingsCancelClickListener implements android.view.View.OnClickListener {
    final ExtraSettingsDialogController dialog;

    SettingsCancelClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cameraPreview.settingsOpen = false;
        dialog.dialog.cancel();
    }

}
