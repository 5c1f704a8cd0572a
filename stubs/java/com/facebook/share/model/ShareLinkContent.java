// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with its description and image.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    String contentDescription;
    Uri imageUrl;
    Uri contentUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        /**
         * Returns the builder's own object, still changed by later setters; the SDK copies.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
