/*
 * Event classes that carry a code and a message. The Google and Facebook subclasses add nothing
 * but their type, so a Bus subscriber tells the source apart by class. Their constructors are
 * private, so create is the only way to build them, and the base constructor is package-private.
 */
package com.mitetra.sdk.core.own.account.login;

/**
 * Third-party login results posted on the Bus.
 */
public final class LoginEvents {
    private LoginEvents() {
    }

    public static class LoginEvent {
        public final int code;
        public final String message;

        LoginEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static class FacebookLoginEvent extends LoginEvent {
        private FacebookLoginEvent(int code, String message) {
            super(code, message);
        }

        public static FacebookLoginEvent create(int code, String message) {
            return new FacebookLoginEvent(code, message);
        }
    }

    public static class GoogleLoginEvent extends LoginEvent {
        private GoogleLoginEvent(int code, String message) {
            super(code, message);
        }

        public static GoogleLoginEvent create(int code, String message) {
            return new GoogleLoginEvent(code, message);
        }
    }
}
