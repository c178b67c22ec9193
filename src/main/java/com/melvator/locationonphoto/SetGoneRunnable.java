/*
 * When run, sets the activity's zoomText to GONE, so it takes no layout space.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class SetGoneRunnable implements Runnable {

    final MainActi activity;

    SetGoneRunnable(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.zoomText.setVisibility(View.GONE);
    }
}
