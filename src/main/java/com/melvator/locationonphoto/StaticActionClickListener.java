/*
 * Passes each click to the static MainActi.cycleFlashMode with the held activity, doing nothing
 * else itself.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class StaticActionClickListener implements View.OnClickListener {

    final MainActi activity;

    StaticActionClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActi.cycleFlashMode(this.activity);
    }

}
