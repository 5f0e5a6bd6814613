// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK), which is not served
// here. The photos go to the Facebook app itself: show starts that app for a result under the
// Share request code, and the result it returns counts as success on RESULT_OK, else as cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /**
     * The photos, as bitmaps, in the intent handed to the Facebook app.
     */
    public static final String EXTRA_PHOTOS = "com.facebook.katana.extra.PHOTOS";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * How the share is shown; only the Facebook app's own (native) dialog is offered here.
     */
    public enum Mode {
        /**
         * The SDK's Mode also has AUTOMATIC, WEB and FEED.
         */
        NATIVE
    }

    public void show(SharePhotoContent content, Mode mode) {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        mActivity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Any result but RESULT_OK counts as a cancel and onError is never called,
                        // whereas the SDK's ShareDialog reports failed shares through onError.
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }
}
