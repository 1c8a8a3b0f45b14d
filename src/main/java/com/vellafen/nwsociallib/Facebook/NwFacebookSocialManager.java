/*
 * Connects an Android activity to Facebook for the generic social layer. Login, logout and login
 * status go to NwLoginLib; the profile, friends list, avatars, game requests and incoming app
 * requests use asynchronous Graph API calls, and their results go back through the inherited
 * nwSocialLibDelegate. The public operations first check connectivity, and most of them also check
 * for a current access token. When a check fails they return false and call nothing back; true
 * means that work was queued. Fetching friends may first wait for a read-permission grant that
 * arrives in didReceivePermissions. Fetching the profile passes through an avatar download before
 * the delegate gets the user, and the hosting activity must forward onActivityResult so dialog
 * results reach both the login library and the shared CallbackManager.
 */
package com.vellafen.nwsociallib.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.vellafen.nwloginlib.FacebookPermissionsDelegate;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwGenericSocialManager;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;
import com.vellafen.nwsociallib.Utils.ImageDownloader;
import com.vellafen.nwsociallib.Utils.ImageDownloaderCompletionCallbacks;
import com.vellafen.nwsociallib.Utils.ImageDownloaderProgress;
import com.vellafen.nwsociallib.Utils.NwLog;
import com.vellafen.nwsociallib.Utils.NwSocialLibUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook manager that acts as the permissions and login delegate for NwLoginLib and as the
 * completion target for ImageDownloader, relaying every outcome to nwSocialLibDelegate tagged with
 * the Facebook manager type.
 */
public class NwFacebookSocialManager  extends NwGenericSocialManager implements
        FacebookPermissionsDelegate,
        NwLoginLibDelegate,
        ImageDownloaderCompletionCallbacks
{
    public static final String TAG = "FACEBOOK_MANAGER";

    /**
     * Request code handed to requestReadPermissions for user_friends and matched again in
     * didReceivePermissions, which is how a later grant is routed back to the friends fetch.
     */
    public static final int FACEBOOK_REQUEST_FRIENDS_PERMISSION_CODE = 1000;

    /**
     * Profile from the last successful details fetch; it is set before the avatar download starts
     * and is what onMyimageDownloadedFinishedCallback finally delivers.
     */
    protected NwSocialUserData me = null;
    /**
     * Static, so it is shared by every instance: it starts true, handleDeepLink sets it false, and
     * getNewRequests reads it and resets it to true on each call.
     */
    static boolean askedByUser = true;

    /**
     * One static CallbackManager for all instances; the game request dialog registers on it, and
     * onActivityResult feeds it the activity results.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();
    /**
     * Maps the game request dialog outcome to requestSentCallback: success reports an empty string
     * and true, while cancel and error both report null and false.
     */
    private FacebookCallback<GameRequestDialog.Result> facebookCallback = new FacebookCallback<GameRequestDialog.Result>() {
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            Log.d(TAG, "facebook request: success");
            nwSocialLibDelegate.requestSentCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, "", true);
        }

        @Override
        public void onCancel() {
            Log.e(TAG, "facebook request: cancelled");
            nwSocialLibDelegate.requestSentCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, false);
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(TAG, "facebook request: error " + error.getMessage());
            nwSocialLibDelegate.requestSentCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, false);
        }
    };
    /**
     * Stays null when the constructor receives a null activity, and every connectivity check and
     * the request dialog then use that null.
     */
    private Activity mAppActivity;

    /**
     * Registers with NwLoginLib only when an activity is given; with a null activity it just logs
     * and leaves the manager unregistered.
     */
    public NwFacebookSocialManager(NwSocialLibDelegate nwSocialLibDelegate, Activity appActivity)
    {
        super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, nwSocialLibDelegate);
        if (appActivity == null)
        {
            NwLog.e(managerType.toString(), "You must provide a valid context");
        }
        else
        {
            mAppActivity = appActivity;
            // Passes this manager as the callback target, which is why it implements both the
            // login and the permissions delegate interfaces.
            NwLoginLib.sharedInstance().onCreateFacebookClient(mAppActivity, this);
        }
    }

    /**
     * Returns false offline; otherwise returns whatever requestLoginForObject returns, and the
     * final outcome arrives later through nwLogInFinishedCallback.
     */
    @Override
    public boolean login(String senderId) {

        boolean result = false;
        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            // This manager is passed as the login delegate and senderId is forwarded unchanged.
            result = NwLoginLib.sharedInstance().requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK, this, senderId);
        }

        return result;
    }

    @Override
    public boolean logout() {
        // Offline the logout is not attempted and false is returned; otherwise the login library's
        // answer is passed through.
        boolean result = false;
        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            result = NwLoginLib.sharedInstance().requestLogoutForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK);
        }

        return result;
    }

    @Override
    public boolean isManagerLoggedIn() {

        // Offline this reports false whatever the login library's state is, so false does not by
        // itself mean logged out.
        boolean result = false;
        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            result = NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK);
        }

        return result;
    }


    /*
     *   FETCH CURRENT PLAYER DETAILS
     */

    @Override
    public boolean fetchCurrentPlayerDetails() {
        // True only means the me request was queued; the user arrives later through
        // onFetchCurrentPlayerDetailsFinishedCallback, which gets null when the response has no
        // JSON body, lacks id, or throws while reading id, name, gender or email.
        boolean result = false;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            NwLog.d(TAG, "fetchCurrentPlayerDetails()");
            AccessToken acccessToken = AccessToken.getCurrentAccessToken();
            if (acccessToken == null) {
                NwLog.e(TAG, "User is not logged it; getCurrentUserDetails operation will stop");
            } else {
                GraphRequest request = GraphRequest.newMeRequest(acccessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Reads the body from response.getJSONObject() rather than from the object
                        // parameter, so a null body is handled by the outer else branch.
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject != null) {
                            if (jsonObject.has("id")) {
                                try {
                                    String id = jsonObject.getString("id");
                                    // Absent name and email become null, while an absent gender
                                    // becomes the string "unspecified".
                                    String name = jsonObject.has("name") ? jsonObject.getString("name") : null;
                                    String gender = jsonObject.has("gender") ? jsonObject.getString("gender") : "unspecified";
                                    String email = jsonObject.has("email") ? jsonObject.getString("email") : null;
                                    String imageLink = null;
                                    // A malformed picture block is swallowed and only leaves
                                    // imageLink null, so the user is still delivered; failures on
                                    // the other fields fall through to the outer catch and report
                                    // null.
                                    try {
                                        imageLink = jsonObject.has("picture") ? jsonObject.getJSONObject("picture").getJSONObject("data").getString("url") : null;
                                    } catch (JSONException e) {
                                    }

                                    // Stored before the callback because the callback downloads
                                    // the avatar from me and later delivers me itself.
                                    me = new NwSocialUserData(id, name, imageLink, gender, email);
                                    onFetchCurrentPlayerDetailsFinishedCallback(me);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFetchCurrentPlayerDetailsFinishedCallback(null);
                                }
                            } else {
                                onFetchCurrentPlayerDetailsFinishedCallback(null);
                            }
                        }
                        else {
                            onFetchCurrentPlayerDetailsFinishedCallback(null);
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // The requested fields match the keys read in the callback; the picture URL comes
                // back nested as picture.data.url.
                parameters.putString("fields", "id,name,picture,gender,email");
                request.setParameters(parameters);
                request.executeAsync();

                result = true;
            }
        }

        return result;
    }

    /*
     *   FETCH CURRENT PLAYER FRIENDS LIST
     */
    private void fetchCurrentPlayerFriendsListWithPermissionGranted() {
        // Precondition: the current token already holds user_friends, either found directly or
        // granted through didReceivePermissions.
        GraphRequest request = new GraphRequest();
        // The callback reports null for a null response, a Graph error, a body without data, an
        // empty array or any parse failure, and reports the built list otherwise.
        request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                if (response == null) {
                    Log.e(TAG, "FetchCurrentPlayerFriendsList returned null response");
                    onFetchCurrentPlayerFriendsListFinishedCallback(null);
                } else {
                    if (response.getError() != null) {
                        Log.e(TAG, "FetchCurrentPlayerFriendsList failed with error: " + response.getError());
                        onFetchCurrentPlayerFriendsListFinishedCallback(null);
                    } else {
                        boolean isValidData = response.getJSONObject().has("data");
                        if (isValidData) {
                            try {
                                JSONArray friendsList = response.getJSONObject().getJSONArray("data");
                                ArrayList<NwSocialUserData> list = new ArrayList<NwSocialUserData>();

                                // An empty friends array is reported as null, the same value used
                                // for every failure, rather than as an empty list.
                                if (friendsList.length() == 0) {
                                    onFetchCurrentPlayerFriendsListFinishedCallback(null);
                                } else {

                                    // Each entry must carry id, name and picture.data.url; one
                                    // missing field throws, and the whole list is then discarded
                                    // and reported as null.
                                    for (int i = 0; i < friendsList.length(); i++) {
                                        JSONObject jsonUser = friendsList.getJSONObject(i);
                                        NwSocialUserData userData =
                                                new NwSocialUserData(jsonUser.getString("id"),
                                                        jsonUser.getString("name"),
                                                        jsonUser.getJSONObject("picture").getJSONObject("data").getString("url"));
                                        list.add(userData);
                                    }

                                    onFetchCurrentPlayerFriendsListFinishedCallback(list);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFetchCurrentPlayerFriendsListFinishedCallback(null);
                            }
                        } else {
                            onFetchCurrentPlayerFriendsListFinishedCallback(null);
                        }
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // Only id, name and picture are asked for, matching exactly what the loop above reads.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public boolean fetchCurrentPlayerFriendsList() {

        // Returns true whenever a token exists, whether the fetch started directly or a permission
        // request was made first; in both cases the list arrives later through the delegate.
        boolean result = false;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            AccessToken acccessToken = AccessToken.getCurrentAccessToken();

            if (acccessToken == null) {
                NwLog.e(TAG, "User is not logged in; getUserFriendsList operation will stop");
            } else {
                // Checks the granted permissions on the token itself, so an already granted
                // user_friends skips the permission dialog.
                if(acccessToken.getPermissions().contains("user_friends"))
                {
                    fetchCurrentPlayerFriendsListWithPermissionGranted();
                }
                else
                {
                    // the friends list is fetched from didReceivePermissions once granted
                    ArrayList<String> permissionsList = new ArrayList<>();
                    permissionsList.add("user_friends");
                    // The request code is what lets didReceivePermissions know it should continue
                    // with the friends fetch.
                    NwLoginLib.sharedInstance().requestReadPermissions(permissionsList, this, FACEBOOK_REQUEST_FRIENDS_PERMISSION_CODE);

                }

                result = true;
            }
        }

        return result;
    }


    /*
     *   LOAD AVATAR FOR PLAYERS
     */
    private NwSocialUserData[] cachedUserList;
    /**
     * Needs connectivity, a token and a non-empty array; results then come back one by one through
     * onFriedImageDownloadedFinishedCallback, indexed into this array.
     */
    @Override
    public boolean loadAvatarsForPlayers(NwSocialUserData[] usersList) {

        boolean result = false;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken == null) {
                NwLog.d(TAG, "User is not logged in. loadAvatarsForPlayers will not be called");
            } else {

                if (usersList == null || usersList.length == 0) {
                    NwLog.e(TAG, "loadAvatarsForPlayers: users list sent as param must have elements");
                } else {
                    result = true;

                    // Kept so that the per-image callback can look up a player's name by index; a
                    // later call replaces it even if an earlier download is still running.
                    cachedUserList = usersList;
                    // The downloader gets this manager as its completion target, so progress
                    // arrives through the ImageDownloaderCompletionCallbacks methods below.
                    ImageDownloader downloader = new ImageDownloader(this);
                    downloader.downloadAvatars(usersList);
                }
            }
        }

        return result;
    }

    /*
     *   SEND REQUEST TO FRIENDS
     */

    @Override
    public boolean sendRequestToFriends(NwRequestToFriendsParams nwRequestToFriendsParams) {

        // Needs connectivity, a token, an activity and non-null params; true means the dialog was
        // shown, and the send outcome arrives through facebookCallback.
        boolean result = false;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken == null)
            {
                NwLog.d(TAG, "User is not logged in. sendRequestToFriends will not be called");
            }
            else
            {
                if(mAppActivity == null)
                {
                    NwLog.e(TAG, "sendRequestToFriends: Need access to the current activity");
                }
                else
                {
                    if(nwRequestToFriendsParams == null)
                    {
                        NwLog.e(TAG, "inviteToDownload: params must not be nil");
                    }
                    else
                    {
                        if (nwRequestToFriendsParams.getTypeOfRequest() == null)
                        {
                            NwLog.e(TAG, "sendRequestToFriends: params.typeOfRequest must not be nil");
                        }

                        String jsonData = null;

                        // the request data carries the request content together with
                        // its type and whether it is a request
                        String typeOfRequest = nwRequestToFriendsParams.getTypeOfRequest();
                        JSONObject sendParamJson = new JSONObject();
                        // Copies each content entry into the payload; an entry that JSONObject
                        // rejects is logged and skipped, and the others are still copied.
                        for (String key : nwRequestToFriendsParams.getRequestContent().keySet())
                        {
                            try
                            {
                                sendParamJson.put(key, nwRequestToFriendsParams.getRequestContent().get(key));
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (sendParamJson != null)
                        {
                            try
                            {
                                // Added after the content, so these two keys overwrite any content
                                // keys with the same names; for example, content {"level":3} with
                                // type "gift" becomes
                                // {"level":3,"typeOfRequest":"gift","isRequest":true}, and
                                // getNewRequests strips both keys out again on receipt.
                                sendParamJson.put("typeOfRequest", typeOfRequest);
                                sendParamJson.put("isRequest", nwRequestToFriendsParams.getIsRequest());
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }

                            jsonData = sendParamJson.toString();
                            NwLog.d(TAG, jsonData);
                        }

                        // recipients
                        List<String> sendRequestTo = new ArrayList<>();

                        // When no recipients are given, the list stays empty.
                        if (nwRequestToFriendsParams.getSendRequestTo() != null)
                        {
                            for (int i = 0; i < nwRequestToFriendsParams.getSendRequestTo().length; ++i) {
                                sendRequestTo.add(nwRequestToFriendsParams.getSendRequestTo()[i]);
                            }
                        }

                        GameRequestDialog requestDialog = new GameRequestDialog(mAppActivity);
                        // Because the dialog registers on the static callbackManager, its result
                        // is only delivered once onActivityResult forwards the activity result.
                        requestDialog.registerCallback(callbackManager, facebookCallback);

                        // Title and message are taken from the params as they are; the JSON
                        // payload travels separately as the request data.
                        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                                .setMessage(nwRequestToFriendsParams.getMessage())
                                .setTitle(nwRequestToFriendsParams.getTitle());

                        if (sendRequestTo != null)
                        {
                            builder.setRecipients(sendRequestTo);
                        }

                        if (jsonData != null)
                        {
                            builder.setData(jsonData);
                        }

                        // The dialog is shown on mAppActivity, so this must run where that
                        // activity can show UI.
                        requestDialog.show(builder.build());
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /*
     *   PRIVATE CALLBACKS
     */
    final void onFetchCurrentPlayerDetailsFinishedCallback(final NwSocialUserData user) {
        // A null user means the fetch failed and is reported as null; on success the details
        // callback has already stored the same user in the field me.
        if (user == null){
            // The failure is passed to the delegate at once, with no avatar download.
            nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, null);
        } else {
            // The delegate receives the user from onMyimageDownloadedFinishedCallback, not from
            // here, so delivery depends on the downloader calling back.
            ImageDownloader downloader = new ImageDownloader(this, true);
            downloader.downloadAvatars(me);
        }
    }

    /**
     * Sends the stored me to the delegate and always returns true.
     */
    @Override
    public boolean onMyimageDownloadedFinishedCallback() {
        nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
        return true;
    }

    /**
     * Passes the list through unchanged; null stands for every failure case and for an empty
     * friends list.
     */
    final void onFetchCurrentPlayerFriendsListFinishedCallback(ArrayList<NwSocialUserData> friendsList) {
        nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, friendsList);
    }


    /*
     *   NW IMAGE DOWNLOADED DELEGATES
     */
    @Override
    public boolean onFriedImageDownloadedFinishedCallback(ImageDownloaderProgress progress) {
        // An index of 0 or more is a finished avatar for that position in cachedUserList and is
        // forwarded with its bytes; a negative index is forwarded as -1 with no bytes.
        boolean result = false;
        int index = progress.getIndex();

        if (index >= 0)
        {
            // The index is used into cachedUserList from the last loadAvatarsForPlayers call, so
            // it must fall within that array.
            NwLog.d(TAG, String.format("loadAvatarsForPlayers: finished for %s image size %d", cachedUserList[index].getName(), progress.getImageContent().length));
            result = nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, index, progress.getImageContent());
        }
        else
        {
            NwLog.e(TAG, "loadAvatarsForPlayers: error downloading avatar");
            // The delegate's return value is passed back to the downloader in both branches.
            result = nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, -1, null);
        }
        return result;
    }

    @Override
    public void onCompleteDownloadcallback() {
        NwLog.d(TAG, "loadAvatarsForPlayers: download completed");
        // Index -2 marks the end of the whole batch, separate from -1 for a single failed avatar
        // and 0 or more for a finished one.
        nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, -2, null);
    }



    /*
     *   HANDLE REQUEST/INVITE
     */
    @Override
    public boolean handleDeepLink(Intent intent)
    {
        // Returns true whenever the URI carries request_ids, even if getNewRequests then declines
        // for lack of connectivity or a token; the intent itself must not be null.
        boolean result = false;
        // For example, a URI ending in ?request_ids=111,222 yields the ids "111" and "222".
        Uri data = intent.getData();
        if(data != null)
        {
            String requestIds = data.getQueryParameter("request_ids");

            if(requestIds != null)
            {
                // comma-separated list of request ids
                String[] requestIdsList = requestIds.split(",");
                // Marks the next notification callbacks as not asked for by the user; getNewRequests
                // reads this static flag and sets it back to true for later calls.
                NwFacebookSocialManager.askedByUser = false;
                // The ids narrow the fetched requests to these; the notifications arrive through
                // the delegate marked as not asked for by the user.
                getNewRequests(requestIdsList);
                result = true;
            }
        }
        return result;
    }


    @Override
    public boolean getNewRequests(final String[] requestIds)
    {
        // True only means the apprequests call was queued; results come asynchronously through
        // notificationsReceivedCallback.
        boolean result = false;
        // Copied into a final local so that the async callback reports the value as it was at call
        // time; the reset right after means only the single call following a deep link sees false.
        final boolean askedByUser = NwFacebookSocialManager.askedByUser;
        NwFacebookSocialManager.askedByUser = true;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken == null) {
                Log.e(TAG, "User is not logged in; GetNotifications operation will stop");
            } else {

                result = true;
                // Fetches every pending app request for the user; filtering by requestIds happens
                // on the client, in the loop below.
                new GraphRequest(accessToken, "/me/apprequests", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            // Every failure path reports a null list, the captured askedByUser and
                            // false as the success flag.
                            nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                        } else {

                            JSONArray ids = null;
                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject == null) {
                                    nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                                    return;
                                } else {
                                    boolean isValidData = jsonObject.has("data");
                                    if (isValidData) {
                                        ids = jsonObject.getJSONArray("data");
                                    } else {
                                        nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                                return;
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                                return;
                            }

                            // No data, or an empty data array, counts as a failure and is reported
                            // with false rather than as an empty success.
                            if (ids == null || ids.length() == 0) {
                                nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, null, askedByUser, false);
                            } else {
                                ArrayList<NwNotificationData> dataList = new ArrayList<NwNotificationData>();

                                // Each entry is parsed on its own; an entry that throws
                                // JSONException is skipped and the remaining ones are still
                                // collected.
                                for (int i = 0; i < ids.length(); i++) {
                                    try {
                                        JSONObject jsonForId = ids.getJSONObject(i);

                                        //sender id
                                        String fromId = null;
                                        JSONObject fromData = jsonForId.has("from") ? jsonForId.getJSONObject("from") : null;
                                        if (fromData != null && fromData.has("id")) {
                                            fromId = fromData.getString("id");
                                        }

                                        //requestId
                                        String requestId = null;
                                        if (jsonForId.has("id")) {
                                            // Keeps the part before the first underscore, for
                                            // example "12345_67890" gives "12345", and that is the
                                            // value matched against requestIds.
                                            String[] tmpStr = jsonForId.getString("id").split("_");
                                            requestId = tmpStr[0];
                                        }

                                        //data content (and message type if provided)
                                        String typeOfRequest = null;
                                        String data = null;
                                        boolean isRequest = false;

                                        if (jsonForId.has("data"))
                                        {
                                            // The data field is a string holding JSON and is
                                            // parsed again here; data that is not valid JSON
                                            // throws, and the entry is skipped.
                                            JSONObject jsonData = new JSONObject(jsonForId.getString("data"));

                                            if(jsonData != null)
                                            {
                                                if(jsonData.has("typeOfRequest"))
                                                {
                                                    typeOfRequest = jsonData.getString("typeOfRequest");
                                                    // Removing the two routing keys leaves only the
                                                    // caller's original content in data, reversing what
                                                    // sendRequestToFriends added.
                                                    jsonData.remove("typeOfRequest");
                                                }

                                                if(jsonData.has("isRequest"))
                                                {
                                                    // getBoolean also accepts the strings "true" and
                                                    // "false"; any other value throws, and the entry is
                                                    // skipped.
                                                    isRequest = jsonData.getBoolean("isRequest");
                                                    jsonData.remove("isRequest");
                                                }
                                            }

                                            data = jsonData.toString();
                                        }

                                        // A non-empty requestIds keeps only the matching entries;
                                        // a null or empty array keeps them all.
                                        if (requestIds != null && requestIds.length > 0) {
                                            boolean found = false;
                                            for (int j = 0; j < requestIds.length; ++j) {
                                                if (requestIds[j].equals(requestId)) {
                                                    found = true;
                                                    break;
                                                }
                                            }

                                            if (found) {
                                                NwNotificationData notificationData = new NwNotificationData(fromId, typeOfRequest, data, requestId, isRequest);
                                                dataList.add(notificationData);
                                            }
                                        } else {
                                            NwNotificationData notificationData = new NwNotificationData(fromId, typeOfRequest, data, requestId, isRequest);
                                            dataList.add(notificationData);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reported as a success even when filtering leaves the list empty.
                                nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, dataList, askedByUser, true);
                            }
                        }
                    }
                }).executeAsync();
            }
        }
        return result;
    }

    /*
     *   DELETE NOTIFICATION
     */

    @Override
    public boolean deleteNotifications(String requestId)
    {
        // True means the delete was queued; the outcome is only logged and is never passed to the
        // delegate.
        boolean result = false;

        if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            if (requestId == null) {
                NwLog.e(TAG, "DeleteNotifications: requestId parameted cannot be null!");
            } else {
                AccessToken acccessToken = AccessToken.getCurrentAccessToken();
                if (acccessToken == null) {
                    NwLog.e(TAG, "User is not logged in. DeleteNotification operation will not continue");
                } else {

                    // requestId is used directly as the Graph object id to delete.
                    GraphRequest request = GraphRequest.newDeleteObjectRequest(acccessToken, requestId, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() == null) {
                                NwLog.d(TAG, "Facebook request has been deleted");
                            } else {
                                NwLog.e(TAG, "Facebook request couldn't be deleted");
                            }
                        }
                    });
                    request.executeAsync();

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The service type argument is not used; the result is relayed under this manager's own type.
     */
    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type loginServiceManager, boolean result) {
        nwSocialLibDelegate.nwSocialLogInFinishedCallback(managerType, result);
    }

    /**
     * The permissions list is not checked, so receiving the friends request code is itself treated
     * as the grant; other codes are ignored.
     */
    @Override
    public void didReceivePermissions(ArrayList<String> permissionsList, int requestCode) {

        switch(requestCode) {
            case FACEBOOK_REQUEST_FRIENDS_PERMISSION_CODE:
            {
                fetchCurrentPlayerFriendsListWithPermissionGranted();
                break;
            }
            default:
                break;
        }
    }

    //ACTIVITY LISTENER FUNCTIONS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both forwards are needed: the login library finishes login and permission flows, and
        // callbackManager delivers the game request dialog result to facebookCallback.
        super.onActivityResult(requestCode, resultCode, data);

        NwLoginLib.sharedInstance().onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
