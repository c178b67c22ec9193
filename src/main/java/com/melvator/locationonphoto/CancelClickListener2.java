/*
 * Handles the settings dialog's cancel button by cancelling the dialog, so no spinner choice is
 * copied or saved.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
	final TextSettingsDialog owner;
    
    CancelClickListener2(TextSettingsDialog owner) {
    	this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.dialog.cancel();
    }
}
