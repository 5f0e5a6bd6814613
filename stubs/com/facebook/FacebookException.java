// Stand-in for com.facebook.FacebookException (Facebook Android SDK), which is not served here.
package com.facebook;

public class FacebookException extends RuntimeException {

    /**
     * The SDK's FacebookException also has no-argument, cause-only and message-with-cause
     * constructors; only this one exists here.
     */
    public FacebookException(String message) {
        super(message);
    }
}
