package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's GameRequestContent: message, title, recipients and data of a game request. */
public final class GameRequestContent {
    private final Builder builder;

    /**
     * Keeps the builder itself, so setters called after build() change this content too, while the
     * SDK copies the values when it builds.
     */
    private GameRequestContent(Builder builder) {
        this.builder = builder;
    }

    public String getMessage() {
        return builder.message;
    }

    public String getTitle() {
        return builder.title;
    }

    public List<String> getRecipients() {
        return builder.recipients;
    }

    public String getData() {
        return builder.data;
    }

    public static class Builder {
        private String message;
        private String title;
        /**
         * Defaults to an empty list, where the SDK gives null for recipients never set.
         */
        private List<String> recipients = new ArrayList<>();
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
