// Stand-in for the Facebook SDK's ShareOpenGraphAction: an action type with named properties (strings
// and objects).
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    String actionType;
    final Map<String, Object> properties = new HashMap<>();

    public static class Builder {
        private final ShareOpenGraphAction action = new ShareOpenGraphAction();

        public Builder setActionType(String actionType) {
            action.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            action.properties.put(key, value);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            action.properties.put(key, object);
            return this;
        }

        /**
         * Returns the builder's own object, still changed by later puts; the SDK copies.
         */
        public ShareOpenGraphAction build() {
            return action;
        }
    }
}
