/*
 * Enables altitudeEdit while altitudeCheck is ticked and disables it otherwise, re-reading the
 * checkbox on each click so the field follows it.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class Toggle4ClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    Toggle4ClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.altitudeCheck.isChecked()) {
            dialog.altitudeEdit.setEnabled(true);
        } else {
            dialog.altitudeEdit.setEnabled(false);
        }
    }
}
