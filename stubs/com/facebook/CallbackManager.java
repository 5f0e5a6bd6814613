// Stand-in for com.facebook.CallbackManager (Facebook Android SDK), which is not served here:
// passes activity results back to the Facebook callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Hands a result to the callback registered for its request code; false when none is.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
