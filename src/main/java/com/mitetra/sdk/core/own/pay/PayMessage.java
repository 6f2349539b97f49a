/*
 * An immutable payment result built only through success or error. Each factory fixes the flag, so
 * the flag always matches the factory used; toString shows both fields for logging.
 */
package com.mitetra.sdk.core.own.pay;

/**
 * The result of a payment, posted on the Bus.
 */
public class PayMessage {
    private final boolean success;
    private final String message;

    /**
     * Private, so the factories are the only way to set the success flag.
     */
    private PayMessage(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static PayMessage success(String message) {
        return new PayMessage(true, message);
    }

    public static PayMessage error(String message) {
        return new PayMessage(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayMessage{success=" + success + ", message='" + message + "'}";
    }
}
