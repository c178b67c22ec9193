/*
 * Enables accuracyEdit while accuracyCheck is ticked and disables it otherwise, re-reading the
 * checkbox on each click so the field follows it.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class Toggle5ClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    Toggle5ClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.accuracyCheck.isChecked()) {
            dialog.accuracyEdit.setEnabled(true);
        }
        else {
            dialog.accuracyEdit.setEnabled(false);
        }
    }

}
