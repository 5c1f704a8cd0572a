// Stand-in for the Facebook SDK's SharePhoto: a photo by its image URL.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    Uri imageUrl;
    boolean userGenerated;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            photo.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
