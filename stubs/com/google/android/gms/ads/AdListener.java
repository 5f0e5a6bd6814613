// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK), which is not served
// here. The ad stand-ins only ever report onAdFailedToLoad, since no ad service is reachable.
package com.google.android.gms.ads;

/**
 * Receives the outcome of an ad load; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * The SDK's AdListener also has onAdClosed, which is missing here.
     */
    public void onAdOpened() {
    }
}
