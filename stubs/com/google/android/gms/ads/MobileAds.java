// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK), which is not served
// here. There is no ad service to set up, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
