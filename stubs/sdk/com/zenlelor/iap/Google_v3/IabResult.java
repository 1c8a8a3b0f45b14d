// Stand-in for the Google Play In-app Billing v3 helper's IabResult (response code and message).
package com.zenlelor.iap.Google_v3;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * Keeps the message as given; the real IabResult appends the response description to it.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (" + mResponse + ")"; }
}
