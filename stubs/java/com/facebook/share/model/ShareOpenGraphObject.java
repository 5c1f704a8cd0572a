// Stand-in for the Facebook SDK's ShareOpenGraphObject: named properties (strings and photos).
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    final Map<String, Object> properties = new HashMap<>();

    public static class Builder {
        private final ShareOpenGraphObject object = new ShareOpenGraphObject();

        public Builder putString(String key, String value) {
            object.properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto photo) {
            object.properties.put(key, photo);
            return this;
        }

        public ShareOpenGraphObject build() {
            // Hands out the builder's own object; the SDK's build makes a new one.
            return object;
        }
    }
}
