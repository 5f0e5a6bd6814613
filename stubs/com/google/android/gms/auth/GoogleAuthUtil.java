// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, which can't be had
// here. The tokens come from the platform AccountManager: the Google account of that name, with
// the scope string ("oauth2:<scopes>") as the auth token type.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * Blocks, so it must run off the main thread. An I/O failure is thrown as it is, so that the
     * caller may retry; any other failure, or no token, is a GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        Account account = new Account(accountName, GOOGLE_ACCOUNT_TYPE);
        // GoogleAccountCredential asks for "oauth2: <scopes>"; the account's token type carries
        // no blank after the colon.
        String tokenType = scope.replaceFirst("^oauth2:\\s+", "oauth2:");
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, tokenType, true);
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage(), e);
        }
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName + " and " + tokenType);
        }
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
