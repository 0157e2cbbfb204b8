package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request content (the Facebook SDK is not here): the
 * request's message and its data, which travels with the request to the friend's game.
 */
public final class GameRequestContent {
    private final String message;
    private final String data;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.data = builder.data;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String message;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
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
