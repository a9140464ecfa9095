// Stand-in for Google Play services: the stand-in's location work runs on the device's own
// LocationManager, so the services count as available wherever the device has one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
