/*
 * Wraps Facebook SDK login, link sharing, page opening and page-like checks behind static state:
 * the host activity, a delegate and one shared callback manager. init must run first with a
 * non-null activity, because it initializes the SDK, creates the manager and the share dialog, and
 * registers the share callback. Results from login, sharing and the like button arrive as activity
 * results. They reach the delegate only when onActivityResult passes them on to the callback
 * manager.
 */
package com.norvitra.nwcustomstorieslib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class NwCustomStoriesLib extends Activity {
    private static final String TAG = "NwCustomStoriesLib";

    public static native void nativeInit();

    /**
     * Request code under which init registers the share dialog's callback.
     */
    private static final int FACEBOOK_SHARE_LINK_REQUEST_CODE = 231;
    private static final int FACEBOOK_LIKE_PAGE_REQUEST_C0DE = 64209;

    private static NwCustomStoriesLib sharedInstance;

    /**
     * reference to the activity that shows this library
     */
    static Activity mAppActivity = null;

    /**
     * Receives every outcome and is set by init. Each use checks it for null, so without a
     * delegate the results are dropped silently.
     */
    static NwCustomStoriesLibDelegate mCustomStoriesLibDelegate;

    /**
     * Created once in init and shared by the share dialog and login, so one onActivityResult call
     * dispatches both of their callbacks.
     */
    private static CallbackManager facebookCallbackManager = null;

    static ShareDialog shareDialog = null;

    /**
     * Login callback that requestLogin registers. Success reports true, while cancel and error
     * both report false, so the delegate cannot tell those two apart.
     */
    private static FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "Facebook login finished with success");
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(true);
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook login has been cancelled");
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(false);
            }
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, "Facebook login finished with error: " + e.getMessage());
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(false);
            }
        }
    };

    private NwCustomStoriesLib() {
    }

    /**
     * @param activity the application activity
     * @param callbackDelegate instance of NwCustomStoriesLibDelegate that will be notified on some lib actions
     */
    public static void init(Activity activity, NwCustomStoriesLibDelegate callbackDelegate, Bundle savedInstanceState) {
        // nativeInit runs even when the activity is null. In that case the SDK is not initialized,
        // and shareDialog and facebookCallbackManager stay null.
        mAppActivity = activity;
        mCustomStoriesLibDelegate = callbackDelegate;

        nativeInit();

        if (mAppActivity != null) {
            FacebookSdk.sdkInitialize(mAppActivity);
            facebookCallbackManager = CallbackManager.Factory.create();

            shareDialog = new ShareDialog(mAppActivity);
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "Post has been shared successfully");
                    if (mCustomStoriesLibDelegate != null) {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(true);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "Post has been cancelled");
                    if (mCustomStoriesLibDelegate != null) {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(false);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(TAG, "Post failed to post with error: " + e.getMessage());
                    if (mCustomStoriesLibDelegate != null) {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(false);
                    }
                }
            }, FACEBOOK_SHARE_LINK_REQUEST_CODE);
        }
    }

    /**
     * Creates one shared instance on first use. The instance methods keep no state of their own;
     * they work from the static fields set by init and from the SDK's current access token.
     */
    public static NwCustomStoriesLib getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NwCustomStoriesLib();
        }

        return sharedInstance;
    }

    /**
     * Returns true once login has been started, not when it succeeds; the outcome comes later
     * through facebookCallback. Returns false when init supplied no activity.
     */
    public boolean requestLogin() {
        boolean result = false;

        if (mAppActivity != null) {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("user_friends");

            // The login callback is registered on the shared manager before login starts, so the
            // result that onActivityResult routes back finds it.
            LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookCallback);
            LoginManager.getInstance().logInWithReadPermissions(mAppActivity, permissions);

            result = true;
        }

        return result;
    }

    public boolean isUserLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Returns true whether or not a user was logged in.
     */
    public boolean requestLogout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        return true;
    }

    /**
     * Needs a current access token and an earlier init call with a non-null activity. Each null
     * argument leaves its field unset, so a call with only a URL shares just the link. The outcome
     * reaches the delegate through the share callback registered in init.
     */
    public void sharePostWithLink(String urlString, String title, String caption, String description, String imageUrlString) {
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.e(TAG, "User is not logged in; The post will not be shared");
        } else {
            final ShareLinkContent content;
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

            if (urlString != null) {
                builder.setContentUrl(Uri.parse(urlString));
            }
            if (title != null) {
                builder.setContentTitle(title);
            }
            // caption is not used
            if (description != null) {
                builder.setContentDescription(description);
            }
            if (imageUrlString != null) {
                builder.setImageUrl(Uri.parse(imageUrlString));
            }

            content = builder.build();

            // The dialog is shown on the UI thread, so callers may use this method from any
            // thread. content is final so the Runnable can capture it.
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(content);
                }
            });
        }
    }

    /**
     * Returns true as soon as the background thread starts, not when the page opens. Returns
     * false, doing nothing, for a null page id or a missing activity.
     */
    public boolean launchFacebookPage(final String pageId) {
        boolean result = false;

        if (pageId != null && mAppActivity != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager pm = mAppActivity.getPackageManager();
                        if (pm != null) {
                            Intent intent;
                            // getPackageInfo throws NameNotFoundException when the Facebook app
                            // package is absent. That sends control to the web address fallback,
                            // where the page id is appended the same way.
                            pm.getPackageInfo("com.facebook.katana", 0);
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAppActivity.startActivity(intent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mAppActivity.startActivity(intent);
                    }
                }
            }).start();

            result = true;
        }

        return result;
    }

    /**
     * Queues an asynchronous Graph request for the page under the user's likes and returns true
     * once it is queued. Returns false, with no delegate call, when no user is logged in or the
     * page id is null.
     */
    public boolean didUserLikeFacebookPage(final String pageId) {
        boolean result = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.e(TAG, "didUserLikeFacebookPage: User is not logged in");
        } else if (pageId == null) {
            Log.e(TAG, "didUserLikeFacebookPage: page id cannot be null");
        } else {
            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/likes/" + pageId, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        // the response for the success will always have "data" key. The "data" array
                        // will have one object if the user liked the page; will have no objects
                        // if not
                        if (response != null && response.getJSONObject() != null && response.getJSONObject().has("data") &&
                                response.getJSONObject().getJSONArray("data") != null &&
                                response.getJSONObject().getJSONArray("data").length() > 0) {
                            // Any non-empty data array counts as liked. A null response, a missing
                            // key or an empty array all report false. getJSONArray throws
                            // JSONException when data is not an array, and that path reports false
                            // as well.
                            if (mCustomStoriesLibDelegate != null) {
                                mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(pageId, true);
                            }
                        } else {
                            if (mCustomStoriesLibDelegate != null) {
                                mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(pageId, false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mCustomStoriesLibDelegate != null) {
                            mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(pageId, false);
                        }
                    }
                }
            });
            request.executeAsync();

            result = true;
        }

        return result;
    }

    /**
     * Casts the view to LikeView, so a view of any other type throws ClassCastException. A null
     * view, or a null or empty page id, returns false without touching the view.
     */
    public boolean addFacebookLikeButton(View button, String pageId) {
        boolean result = false;

        if (button != null && pageId != null && pageId.length() != 0) {
            LikeView likeView = (LikeView) button;
            likeView.setObjectIdAndType(pageId, LikeView.ObjectType.PAGE);

            result = true;
        } else {
            Log.e(TAG, "addFacebookLikeButton: Please provide a valid buttonView and a valid page name");
        }

        return result;
    }

    // ---
    // Default life cycle implementation
    // ---

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the callback manager first, which dispatches login and share outcomes to
        // the callbacks registered on it. When init created no manager, those outcomes are
        // dropped.
        super.onActivityResult(requestCode, resultCode, data);

        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // For the like button's request code, the liked state is read from the result bundle. Only
        // a liked result is reported, and it carries an empty string as the page id.
        if (requestCode == FACEBOOK_LIKE_PAGE_REQUEST_C0DE && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bundle bundle = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (bundle != null) {
                    // A missing key defaults to false, so an absent flag counts as not liked.
                    boolean isLiked = bundle.getBoolean("object_is_liked", false);
                    bundle.getString("completionGesture");
                    bundle.getInt("like_count");
                    bundle.getInt("didComplete", 0);
                    bundle.getString("social_sentence");

                    if (isLiked && mCustomStoriesLibDelegate != null) {
                        mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage("", true);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
