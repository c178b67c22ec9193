/*
 * On each click, enables or disables the dialog's comment box and spinner together to match
 * settings.commentEnabled1; the click itself never changes that flag.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class LandscapeToggleClickListener implements android.view.View.OnClickListener {

    final PhotoLocationDialog dialog;

    LandscapeToggleClickListener(PhotoLocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.settings.commentEnabled1) {
            dialog.commentEditText.setEnabled(true);
            dialog.commentSpinner.setEnabled(true);
        }
        else {
            dialog.commentEditText.setEnabled(false);
            dialog.commentSpinner.setEnabled(false);
        }
    }

}
