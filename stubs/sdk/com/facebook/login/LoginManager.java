package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login opens FacebookActivity for a result; the
 * permissions the test's result grants (of those asked for) are added to the current AccessToken.
 * Nobody is logged in until then.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private Set<String> requested = new HashSet<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (FacebookActivity.isSuccess(resultCode, data, callback)) {
                Set<String> granted = new HashSet<>(data.getStringArrayListExtra(FacebookActivity.GRANTED));
                granted.retainAll(requested);
                Set<String> all = new HashSet<>(granted);
                if (AccessToken.getCurrentAccessToken() != null) {
                    all.addAll(AccessToken.getCurrentAccessToken().getPermissions());
                }
                AccessToken.setCurrentAccessToken(new AccessToken(all));
                callback.onSuccess(new LoginResult(granted));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .setAction("login").putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * Only clears the token, while the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
