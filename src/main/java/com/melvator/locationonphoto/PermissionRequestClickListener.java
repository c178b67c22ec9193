package com.melvator.locationonphoto;

import android.content.DialogInterface;

import java.util.List;

/**
 * Requests the listed permissions when the dialog button is clicked.
 */

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    final MainActi activity;
    private final List permissions;

    PermissionRequestClickListener(MainActi activity, List permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list must hold only Strings, or toArray throws ArrayStoreException.
        this.activity.requestPermissions((String[]) this.permissions.toArray(new String[this.permissions.size()]),
               this.activity.requestCode);
    }
}
