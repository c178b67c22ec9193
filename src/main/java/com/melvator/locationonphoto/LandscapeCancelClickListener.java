package com.melvator.locationonphoto;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Click on cancel button of the photo location dialog.
 */

final class LandscapeCancelClickListener implements android.view.View.OnClickListener {

    final PhotoLocationDialog dialog;

    LandscapeCancelClickListener(PhotoLocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // unwrap the view's context down to the hosting activity
        Context context = view.getContext();
        // The loop stops at the first Activity, and the cast throws ClassCastException if the host
        // is not a MainActi.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper))
            context = ((ContextWrapper) context).getBaseContext();

        MainActi mainActivity = (MainActi)context;
        mainActivity.showAd();


        // cancel rather than dismiss, so the dialog's cancel listener runs and nothing is written.
        dialog.cameraPreview.settingsOpen = false;
        dialog.dialog.cancel();
    }
}
