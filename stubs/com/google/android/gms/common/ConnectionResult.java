// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which can't be
// had here: only the status code that GoogleDriveActivity compares against.
package com.google.android.gms.common;

public class ConnectionResult {

    /**
     * The services are present and usable.
     */
    public static final int SUCCESS = 0;
}
