package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent: link, title, description and image of a post. */
public final class ShareLinkContent {
    /**
     * Public fields stand in for the SDK's getters, such as getContentUrl(), which this stub
     * lacks.
     */
    public final Uri contentUrl, imageUrl;
    public final String title, description;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
        imageUrl = b.imageUrl;
        title = b.title;
        description = b.description;
    }

    public static class Builder {
        private Uri contentUrl, imageUrl;
        private String title, description;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
