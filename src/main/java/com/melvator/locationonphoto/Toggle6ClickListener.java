/*
 * Enables timeEdit while timeCheck is ticked and disables it otherwise, re-reading the checkbox on
 * each click so the field follows it.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class Toggle6ClickListener implements android.view.View.OnClickListener {
    final ExtraSettingsDialogController dialog;

    Toggle6ClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
       if (dialog.timeCheck.isChecked()) {
            dialog.timeEdit.setEnabled(true);
        }
        else {
            dialog.timeEdit.setEnabled(false);
        }
    }

}
