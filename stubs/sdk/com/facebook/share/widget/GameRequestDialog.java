package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: shows the request in FacebookActivity; the
 * test's result gives the request id.
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64210;

    /**
     * Gives only the request id, while the SDK's result also lists the recipients through
     * getRequestRecipients().
     */
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (FacebookActivity.isSuccess(resultCode, data, callback)) {
                callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.REQUEST_ID)));
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction("apprequests")
                .putExtra("message", content.getMessage()).putExtra("title", content.getTitle())
                .putStringArrayListExtra("to", new ArrayList<>(content.getRecipients())).putExtra("data", content.getData()), REQUEST_CODE);
    }
}
