// Stand-in for the Facebook SDK's FacebookSdk: a sign-in service, not rebuilt; there is no service to
// connect to, so initialising sets nothing up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
