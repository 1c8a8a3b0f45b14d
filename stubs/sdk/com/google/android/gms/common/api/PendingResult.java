package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: the stand-in services compute the result when
 * the call is made, and it is handed to the callback as soon as one is set.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    /**
     * Returns at once on any thread; Play services refuses await on the main thread.
     */
    public R await() {
        return result;
    }
}
