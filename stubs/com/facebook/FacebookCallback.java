// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK), which is not served here:
// how a login or share reports its outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
