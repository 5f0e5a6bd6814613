// Stand-in for com.facebook.share.Sharer (Facebook Android SDK), which is not served here: the
// outcome type of a share. The app reads nothing from it.
package com.facebook.share;

public interface Sharer {

    /**
     * Empty here; the SDK's Result gives the id of the post.
     */
    class Result {

        public Result() {
        }
    }
}
