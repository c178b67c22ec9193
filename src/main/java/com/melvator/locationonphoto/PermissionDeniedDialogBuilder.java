/*
 * Holds one final Context for the permission denied dialog; it has no methods and builds nothing
 * itself.
 */
package com.melvator.locationonphoto;

import android.content.Context;

/**
 * Holds the context whose strings fill the permission denied dialog built in
 * MainActi.onRequestPermissionsResult.
 */
final class PermissionDeniedDialogBuilder {

    final Context context;

    PermissionDeniedDialogBuilder(Context context) {
        this.context = context;
    }
}
