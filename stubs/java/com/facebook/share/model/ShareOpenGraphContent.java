// Stand-in for the Facebook SDK's ShareOpenGraphContent: an action to share, the name of its
// property to preview and the content's URL.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareOpenGraphContent extends ShareContent {
    Uri contentUrl;
    String previewPropertyName;
    ShareOpenGraphAction action;

    public static class Builder {
        private final ShareOpenGraphContent content = new ShareOpenGraphContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setPreviewPropertyName(String previewPropertyName) {
            content.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            content.action = action;
            return this;
        }

        /**
         * Later setters change it; the SDK's build copies.
         */
        public ShareOpenGraphContent build() {
            return content;
        }
    }
}
