package com.melvator.locationonphoto;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;

final class AddClickListener implements View.OnClickListener {

    final MainActi activity;

    AddClickListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicks within 1000 ms of the last accepted one leave the menu open. lastClickTime
        // updates only while the shutter button is clickable.
        if (SystemClock.elapsedRealtime() - this.activity.lastClickTime > 1000L) {
            if (this.activity.takePictureButton.isClickable()) {
                this.activity.lastClickTime = SystemClock.elapsedRealtime();
                this.activity.menuDialogController.openMenu();
            }
        }
        // unwrap the view's context down to the hosting activity
        Context context = view.getContext();
        // The loop stops at the first Activity, and the cast throws ClassCastException if it is
        // not a MainActi. showAd runs even when the click was debounced.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper))
            context = ((ContextWrapper) context).getBaseContext();
        MainActi mainActivity = (MainActi) context;
        mainActivity.showAd();
    }
}
