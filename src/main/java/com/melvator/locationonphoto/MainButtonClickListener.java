/*
 * Forwards each click to the activity's showRateOrExit and does nothing else itself.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class MainButtonClickListener implements View.OnClickListener {

    final MainActi activity;

    MainButtonClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showRateOrExit();
    }
}
