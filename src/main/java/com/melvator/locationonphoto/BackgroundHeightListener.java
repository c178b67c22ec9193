/*
 * Redraws the owning dialog's preview whenever a background height is picked; clearing the
 * selection does nothing, so the last preview stays as it was.
 */
package com.melvator.locationonphoto;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundHeightListener implements AdapterView.OnItemSelectedListener {
    final TextSettingsDialog owner;
    
    BackgroundHeightListener(TextSettingsDialog owner) {
    	this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	owner.renderPreview();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
