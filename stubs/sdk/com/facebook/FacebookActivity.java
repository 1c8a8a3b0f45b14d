package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's login and dialog screen. The stand-ins start it for a result; a
 * test finishes it: RESULT_OK with the extras below (GRANTED permissions, REQUEST_ID, or ERROR),
 * anything else is a cancel.
 */
public class FacebookActivity extends Activity {
    public static final String GRANTED = "granted";
    public static final String REQUEST_ID = "request";
    public static final String ERROR = "error";

    /** Hands a result to a callback; returns whether it was a success. */
    public static boolean isSuccess(int resultCode, Intent data, FacebookCallback<?> callback) {
        if (resultCode != RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra(ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(ERROR)));
        } else {
            return true;
        }
        return false;
    }
}
