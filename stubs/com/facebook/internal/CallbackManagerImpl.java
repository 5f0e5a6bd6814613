// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK), which is not
// served here: keeps one callback per request code and hands each activity result to the one
// registered for its code.
package com.facebook.internal;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {

    private final SparseArray<Callback> mCallbacks = new SparseArray<Callback>();

    /**
     * A later registration for the same request code replaces the earlier one.
     */
    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * The request codes under which the Facebook app is started for a result.
     */
    public enum RequestCodeOffset {
        Login(0),
        Share(1);

        /**
         * Keeps the codes within the 16 bits that FragmentActivity accepts.
         */
        private static final int BASE_REQUEST_CODE = 0x7c00;

        private final int mOffset;

        RequestCodeOffset(int offset) {
            mOffset = offset;
        }

        public int toRequestCode() {
            // The base is fixed here; in the SDK it is FacebookSdk's callback request code offset,
            // which an app can configure.
            return BASE_REQUEST_CODE + mOffset;
        }
    }
}
