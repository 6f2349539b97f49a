/*
 * Holds the exception for server replies whose code is not 0. MklResponse.parse throws it with the
 * code, the reply's msg and the raw body, so callers can inspect the full reply.
 */
package com.mitetra.sdk.core.http;

/**
 * Errors that the SDK server answers.
 */
public final class ApiErrors {
    private ApiErrors() {
    }

    /**
     * A reply whose code is not 0.
     */
    public static class ApiException extends Exception {
        private final int code;
        private final String errorMessage;
        private final String responseBody;

        public ApiException(int code, String errorMessage, String responseBody) {
            // The message joins code and text, e.g. code 3 with msg "bad" gives "3: bad".
            super(code + ": " + errorMessage);
            this.code = code;
            this.errorMessage = errorMessage;
            this.responseBody = responseBody;
        }

        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }
}
