package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status: a status code, success when zero or less. */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** SUCCESS for a connected client, SIGN_IN_REQUIRED otherwise. */
    public static Status of(GoogleApiClient client) {
        return new Status(client != null && client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
