package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.FacebookActivity;

/**
 * Stand-in for the Facebook SDK's LikeView: a click opens the like screen (FacebookActivity) for
 * the object it was given, under REQUEST_CODE; the screen's result goes back to the activity.
 */
public class LikeView extends View {
    public static final int REQUEST_CODE = 64209;

    public enum ObjectType {
        PAGE
    }

    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (objectId != null) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), FacebookActivity.class)
                        .setAction("like").putExtra("object_id", objectId).putExtra("object_type", objectType.name()), REQUEST_CODE);
            }
        });
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }
}
