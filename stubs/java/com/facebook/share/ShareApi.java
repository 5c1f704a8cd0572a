// Stand-in for the Facebook SDK's ShareApi: nothing can be shared to Facebook here, so a share reports
// that through its callback's onError, later on the main thread (a null callback hears nothing).
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, final FacebookCallback<?> callback) {
        if (callback != null) {
            final FacebookException error = new FacebookException("Nothing can be shared to Facebook here");
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
        }
    }
}
