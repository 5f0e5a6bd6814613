// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException, which can't
// be had here: a token request that failed for good.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }

    public GoogleAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
