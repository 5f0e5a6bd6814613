// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK), which is not served
// here. The request carries nothing: the ad stand-ins never contact an ad service.
package com.google.android.gms.ads;

/**
 * An ad request built through its Builder.
 */
public class AdRequest {

    /**
     * The error code that every load reports: no ad was returned.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Test devices only matter to a real ad service, so the id is not kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
