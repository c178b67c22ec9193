/*
 * Fills the photo dialog's comment box from the comment spinner's choice.
 */
package com.melvator.locationonphoto;

import android.view.View;
import android.widget.AdapterView;

final class LandscapeSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {

    final PhotoLocationDialog dialog;

    LandscapeSpinnerListener(PhotoLocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, and position addressCount + 1 when addressCount is above zero, load
        // settings.comments[0]; any other position copies the selected item's text. For example,
        // with addressCount 3, positions 0 and 4 load comments[0].
        if ((position == 0) || ((dialog.addressCount > 0) && (position == (dialog.addressCount + 1))))
            dialog.commentEditText.setText(dialog.settings.comments[0]);
        else
            dialog.commentEditText.setText(dialog.commentSpinner.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
