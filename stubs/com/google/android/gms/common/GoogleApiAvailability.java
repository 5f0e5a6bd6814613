// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability, which
// can't be had here. Sign-in goes through the platform AccountManager instead (see
// com.google.android.gms.auth.GoogleAuthUtil), so the services always count as present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Nothing can be installed or updated here, so no error is one the user can resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A plain message dialog; it never reports back under requestCode.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
