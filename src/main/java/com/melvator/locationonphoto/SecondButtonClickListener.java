/*
 * Starts the activity's timed capture, takePictureWithCountdown, on each click, doing nothing else
 * itself.
 */
package com.melvator.locationonphoto;

import android.view.View;

final class SecondButtonClickListener implements View.OnClickListener {

    final MainActi activity;

    SecondButtonClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.takePictureWithCountdown();
    }
}
