// Stand-in for the Facebook SDK's GraphResponse: here always an error response, with no JSON body.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    @Override
    public String toString() {
        return "{GraphResponse error: " + error + "}";
    }
}
