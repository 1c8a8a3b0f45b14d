package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: shows the request in FacebookActivity; the
 * test's result gives the request id, sent to the recipients the content named.
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64210;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private List<String> recipients;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (FacebookActivity.isSuccess(resultCode, data, callback)) {
                callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.REQUEST_ID), recipients));
            }
            return true;
        });
    }

    public void show(GameRequestContent content) {
        recipients = content.getRecipients();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction("apprequests")
                .putExtra("message", content.getMessage()).putExtra("title", content.getTitle())
                .putStringArrayListExtra("to", new ArrayList<>(recipients)).putExtra("data", content.getData()), REQUEST_CODE);
    }
}
