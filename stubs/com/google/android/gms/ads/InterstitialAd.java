// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK), which is not
// served here. No ad service is reachable: a load reports onAdFailedToLoad and nothing is ever
// loaded, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads.
 */
public class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Only a real ad service would use the unit id.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoads.reportNoFill(new AdLoads.ListenerSource() {
            @Override
            public AdListener getListener() {
                return mAdListener;
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
