/*
 * Enables latitudeEdit while latitudeCheck is ticked and disables it otherwise, re-reading the
 * checkbox on each click so the field follows it.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class Toggle2ClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    Toggle2ClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.latitudeCheck.isChecked()) {
            dialog.latitudeEdit.setEnabled(true);
        } else {
            dialog.latitudeEdit.setEnabled(false);
        }
    }
}
