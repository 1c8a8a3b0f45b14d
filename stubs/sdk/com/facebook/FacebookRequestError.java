/*
 * Holds only a message, unlike the SDK's class, which also carries error codes and types.
 */
package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError. */
public class FacebookRequestError {
    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + message + "}";
    }
}
