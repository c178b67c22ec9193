/*
 * Ends the process with exit status 0 whichever button of the permission denied dialog is pressed.
 */
package com.melvator.locationonphoto;

import android.content.DialogInterface;

/**
 * Close button of the permission denied dialog: the app cannot run without the permissions, so it
 * ends.
 */
final class PermissionDeniedOkListener implements DialogInterface.OnClickListener {

    /**
     * The builder this listener belongs to, set once at construction.
     */
    final PermissionDeniedDialogBuilder owner;

    PermissionDeniedOkListener(PermissionDeniedDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the process as MainActi.saveAndExit does. Nothing is saved: loadPreferences never ran.
        System.exit(0);
    }
}
