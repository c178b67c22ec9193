/*
 * Passes each location fix to the activity's preview overlay; the status and provider callbacks
 * are left empty.
 */
package com.melvator.locationonphoto;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

    final MainActi activity;

    LocationUpdateListener(MainActi activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any exception from this call, including a null previewOverlay, is printed and not
        // rethrown.
        try {
            activity.previewOverlay.setLocation(location);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
