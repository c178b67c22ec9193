/*
 * Reads brand, manufacturer, model and serial from Build and, only when model and serial are both
 * non-empty, stores them in the fields and builds reportUrl from them plus the rotation flag.
 * prepareReport must run before reportUrl is read. On an empty model or serial it returns false
 * and leaves model, serial and reportUrl untouched.
 */
package com.melvator.locationonphoto;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceReport {
    String serial;
    String manufacturer;
    String brand;
    String model;
    String reportUrl;

    //Build类提供了API可以访问一些硬件信息，比如品牌以及序列号等
    public final boolean prepareReport(boolean rotationBug) {
        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        if (Build.MODEL.equals("") || Build.SERIAL.equals("")) {
        	// Without a model or a serial there is nothing to report.
            return false;
        }
        model = Build.MODEL;
        serial = Build.SERIAL;

        SecretKeySpec key = new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipher.doFinal(model.getBytes());
        } catch (Exception e) {}

        try {
            // Each value is URL-encoded so that spaces or ampersands in a model or brand name
            // cannot split the query string into wrong parameters.
            reportUrl = "http://reports.example/AngleCam/OrientationRotationBug.php?DM=" + URLEncoder.encode(model, "UTF-8") + "&DS=" + URLEncoder.encode(serial, "UTF-8") + "&DB=" + URLEncoder.encode(brand, "UTF-8") + "&DF=" + URLEncoder.encode(manufacturer, "UTF-8") + "&RotationBug=" + rotationBug;
        } catch (UnsupportedEncodingException e) {
        } 

        return true;
    }
}
