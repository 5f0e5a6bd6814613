// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK), which is not served
// here: an empty View for the layouts' banner slot. No ad service is reachable, so every load
// reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot that never shows an ad.
 */
public class AdView extends View {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
