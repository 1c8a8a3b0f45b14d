package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: shows the post in FacebookActivity under the request
 * code it was registered with; the test's result gives the post id (REQUEST_ID).
 */
public class ShareDialog {
    private final Activity activity;
    /**
     * Stays 0 until registerCallback sets it, while the SDK's dialog defaults to its own share
     * request code.
     */
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, (resultCode, data) -> {
            if (FacebookActivity.isSuccess(resultCode, data, callback)) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.REQUEST_ID)));
            }
            return true;
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction("share")
                .putExtra("link", String.valueOf(content.contentUrl)).putExtra("title", content.title)
                .putExtra("description", content.description).putExtra("picture", String.valueOf(content.imageUrl)), requestCode);
    }
}
