// Stand-in for the Facebook SDK's SharePhoto: a photo by its image URL, with its caption and parameters.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class SharePhoto {
    Uri imageUrl;
    boolean userGenerated;
    String caption;
    final Bundle parameters = new Bundle();

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public Builder setParameter(String key, String value) {
            photo.parameters.putString(key, value);
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            photo.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            // Hands out the builder's own photo, which later setters still change; the SDK builds
            // a new one.
            return photo;
        }
    }
}
