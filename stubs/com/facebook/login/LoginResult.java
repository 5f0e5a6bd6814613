// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK), which is not served here:
// what a successful login reports. The app reads nothing from it.
package com.facebook.login;

/**
 * Empty here; the SDK's LoginResult carries the access token and the granted permissions.
 */
public class LoginResult {

    LoginResult() {
    }
}
