// Stand-in for the Facebook SDK's LoginResult. No sign-in can be made here, so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
