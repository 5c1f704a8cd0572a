// Stand-in for the Facebook SDK's GraphRequest: the Graph API cannot be reached here, so a request
// completes with an error response and no data.
package com.facebook;

import org.json.JSONArray;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    void completeWithError() {
        if (callback != null) {
            callback.onCompleted(null, new GraphResponse(accessToken == null
                    ? "no access token" : "the Graph API cannot be reached here"));
        }
    }
}
