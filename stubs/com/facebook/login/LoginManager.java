// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), which is not served here.
// Sign-in is left to the Facebook app itself: the login starts that app for a result under the
// Login request code, and the result it returns counts as success on RESULT_OK, else as cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String ACTION_LOGIN = "com.facebook.katana.action.LOGIN";
    static final String EXTRA_PERMISSIONS = "com.facebook.katana.extra.PERMISSIONS";

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Asks the Facebook app to sign in with these publish permissions.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Any result but RESULT_OK counts as a cancel and onError is never called.
                        // The SDK's LoginManager reports failed logins through onError and returns
                        // a LoginResult holding the new access token.
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new LoginResult());
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }
}
