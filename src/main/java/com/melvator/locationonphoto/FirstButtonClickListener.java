/*
 * Forwards each click on its button straight to the activity's switchCamera, with no checks of its
 * own.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class FirstButtonClickListener implements View.OnClickListener {

    final MainActi activity;

    FirstButtonClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.switchCamera();
    }
}
