/*
 * Enables longitudeEdit while longitudeCheck is ticked and disables it otherwise, re-reading the
 * checkbox on each click so the field follows it.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class Toggle3ClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    Toggle3ClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.longitudeCheck.isChecked()) {
            dialog.longitudeEdit.setEnabled(true);
        } else {
            dialog.longitudeEdit.setEnabled(false);
        }
    }
}
