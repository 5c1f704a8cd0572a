// Stand-in for the Facebook SDK's ShareOpenGraphContent: an action to share and the name of its
// property to preview.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    String previewPropertyName;
    ShareOpenGraphAction action;

    public static class Builder {
        private final ShareOpenGraphContent content = new ShareOpenGraphContent();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            content.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            content.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return content;
        }
    }
}
