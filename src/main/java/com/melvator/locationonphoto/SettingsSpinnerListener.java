/*
 * Fills the settings dialog's comment box from the comment spinner's choice.
 */
package com.melvator.locationonphoto;

import android.view.View;
import android.widget.AdapterView;

final class SettingsSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {

    final ExtraSettingsDialogController dialog;

    SettingsSpinnerListener(ExtraSettingsDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, and position addressCount + 1 when addressCount is above zero, load
        // comments[0] if commentCheck2 is ticked and an empty string if not. For example, with
        // addressCount 2, position 3 clears the box when the checkbox is off.
        if ((position == 0) || ((dialog.addressCount > 0) && (position == (dialog.addressCount + 1)))) {
            if (dialog.commentCheck2.isChecked())
                dialog.commentEdit.setText(dialog.globals.comments[0]);
            else
                dialog.commentEdit.setText("");
        }
        else
            dialog.commentEdit.setText(dialog.commentSpinner.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
