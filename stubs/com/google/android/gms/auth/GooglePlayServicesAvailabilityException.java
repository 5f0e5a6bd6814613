// Stand-in for Google Play services' com.google.android.gms.auth.GooglePlayServicesAvailabilityException,
// which can't be had here: a token request that failed because the services are missing or out
// of date. The GoogleAuthUtil stand-in never throws it, since the services count as present.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int mConnectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
