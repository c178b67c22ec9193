/*
 * Keeps the comment box, the second comment checkbox and the spinner enabled only while
 * commentCheck1 is ticked. Each click re-reads that box, so all three follow it together.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class SettingsToggleClickListener implements android.view.View.OnClickListener {

    final ExtraSettingsDialogController dialog;

    SettingsToggleClickListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.commentCheck1.isChecked()) {
            dialog.commentEdit.setEnabled(true);
            dialog.commentCheck2.setEnabled(true);
            dialog.commentSpinner.setEnabled(true);
        }
        else {
            dialog.commentEdit.setEnabled(false);
            dialog.commentCheck2.setEnabled(false);
            dialog.commentSpinner.setEnabled(false);
        }
    }

}
