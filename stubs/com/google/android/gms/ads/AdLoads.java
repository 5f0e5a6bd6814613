// Part of the stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not
// served here: the shared "no ad" answer of AdView and InterstitialAd.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad service, so every load fails. The failure is reported on the main thread after
 * the call returns, as a real load would, so a listener set just after loadAd still hears it.
 */
final class AdLoads {

    private AdLoads() {
    }

    interface ListenerSource {
        AdListener getListener();
    }

    static void reportNoFill(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.getListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
