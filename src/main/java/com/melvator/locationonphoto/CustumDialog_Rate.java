/*
 * Shows a rating prompt with two buttons and handles both in one onClick. Rate commits the "rated"
 * flag and tries to open the store page. Close hands over to MainActi.saveAndExit.
 */
package com.melvator.locationonphoto;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating on exit. Rate marks the app as rated and opens its store page; Close saves
 * and ends the app.
 */
final class CustumDialog_Rate implements DialogInterface.OnClickListener {

    final MainActi activity;

    CustumDialog_Rate(MainActi activity) {
        this.activity = activity;
    }

    final void show() {
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.Rate_Title)
                .setMessage(R.string.Rate_Message)
                .setPositiveButton(R.string.Rate_Button, this)
                .setNegativeButton(R.string.Rate_Close, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is committed before the store is opened, so it stays set even when no store app
        // can open the link.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // "rated" is what showRateOrExit and the back key check before asking again.
            this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
            try {
                // The link is built from the running package name, so it always points at this
                // app's own listing.
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app: nothing opens.
            }
        } else {
            // Any other button value, which here can only be Close, ends the app through
            // saveAndExit.
            this.activity.saveAndExit();
        }
    }
}
