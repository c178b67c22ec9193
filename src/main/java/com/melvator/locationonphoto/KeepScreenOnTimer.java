/*
 * Clears the activity window's keep-screen-on flag when a ten-minute countdown ends; the
 * ten-second ticks do nothing.
 */
package com.melvator.locationonphoto;

import android.os.CountDownTimer;
import android.view.WindowManager;

final class KeepScreenOnTimer extends CountDownTimer {

    final MainActi activity;

    KeepScreenOnTimer(MainActi activity) {
        // 600000 ms is ten minutes; the 10000 ms interval only drives the empty onTick.
        super(600000,10000);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
