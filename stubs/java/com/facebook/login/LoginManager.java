// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): logOut clears the current
// token; a login answers later, on the main thread, through the registered callback's onError, since no
// sign-in can be made here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // callbackManager is ignored; the SDK registers the callback with it.
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        failLogin(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        failLogin(permissions);
    }

    private void failLogin(Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        if (callback != null) {
            final FacebookException error = new FacebookException(
                    "No Facebook sign-in can be made here (asked for " + permissions + ")");
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
        }
    }
}
