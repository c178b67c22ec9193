/*
 * When run, hides the activity's focusIndicator with INVISIBLE, so it keeps its place in the
 * layout.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class SetInvisibleRunnable implements Runnable {
    final MainActi activity;

    SetInvisibleRunnable(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.focusIndicator.setVisibility(View.INVISIBLE);
    }
}
