/*
 * Runs Google and Facebook sign-in and reports each outcome to a per-service NwLoginLibDelegate.
 * Callers first create clients with onCreateGoogleClient or onCreateFacebookClient, which store
 * the Activity in static arrays indexed by service type. requestLoginForObject then records the
 * delegate and starts that service's login. Google results arrive through the GoogleApiClient
 * connection callbacks and onActivityResult, and Facebook results through one shared static
 * FacebookCallback, which the host feeds by forwarding onActivityResult. A pending
 * requestReadPermissions call diverts the next Facebook result to its FacebookPermissionsDelegate
 * instead of the login delegate.
 */
package com.vellafen.nwloginlib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NwLoginLib implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    private final String TAG = "LoginLib";


    /**
     * Created on the first sharedInstance() call; the constructor is public as well, so other
     * instances can also exist.
     */
    private static NwLoginLib sharedInstance = null;

	/**
	 * Static and built only once by onCreateGoogleClient, so every instance shares it; the
	 * instance that built it is the one that receives its connection callbacks.
	 */
	private static GoogleApiClient mGoogleApiClient = null;
	/**
	 * Holds the last failure that had a resolution, stored by onConnectionFailed and replayed by
	 * googleLogin; it is null until a connection has failed that way.
	 */
	private ConnectionResult mConnectionResult = null;

	/**
	 * True while a Google resolution activity is showing, so onConnectionFailed doesn't start a
	 * second one; it is cleared when RC_SIGN_IN_GOOGLE returns or when the intent can't be sent.
	 */
	private boolean mIntentInProgress = false;
	/**
	 * Request code for Google resolution activities; onActivityResult uses it to pick Google
	 * results out of all activity results.
	 */
	private static final int RC_SIGN_IN_GOOGLE = 9001;
	/**
	 * Compared with resultCode in onActivityResult; 0 and -1 match Activity.RESULT_CANCELED and
	 * RESULT_OK.
	 */
	private static final int RC_SIGN_IN_DENY=0;
	private static final int RC_SIGN_IN_ACCEPT=-1;

	/**
	 * Null until onCreateFacebookClient runs; onActivityResult forwards results only when it is
	 * set.
	 */
	private static CallbackManager facebookCallbackManager = null;

    /**
     * Indexed by NwLoginServiceManager_Type.GetValue(), so the COUNT value of 4 gives slots 0 to
     * 3; only the FACEBOOK and GOOGLE slots are filled in this class.
     */
    private static Activity[] clientActivities = new Activity[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT.GetValue()];
	/**
	 * Each login request overwrites its service's slot, so only the latest delegate for a service
	 * receives callbacks.
	 */
	static NwLoginLibDelegate[] clientDelegates = new NwLoginLibDelegate[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT.GetValue()] ;

	/**
	 * Set together with permissionsOperationCode by requestReadPermissions, and reset to null and
	 * -1 after the next Facebook result; -1 means no request is pending, so an operation code of
	 * -1 is never routed here.
	 */
	static FacebookPermissionsDelegate permissionsDelegate = null;
	static int permissionsOperationCode = -1;


    public NwLoginLib(){}

    public static NwLoginLib sharedInstance(){
        if(sharedInstance == null){
            sharedInstance = new NwLoginLib();
        }
        return sharedInstance;
    }


	/**
	 * Builds the Google client once, with the Plus and Games APIs and scopes, and adds Drive
	 * app-folder access when addGoogleDrive is true. Later calls only log a warning, so the first
	 * call's activity and Drive choice stay in effect. The client is not connected here;
	 * googleLogin starts the connection.
	 */
	public void onCreateGoogleClient(Activity activity, boolean addGoogleDrive){
		if(mGoogleApiClient != null){
			Log.w(TAG, "Google client already created");
		}else{
			if(activity == null){
				Log.e(TAG, "Login activity is null; Call will be ignored");
			} else {
                clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE.GetValue()] = activity;
			    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this)
				.addApi(Plus.API)
				.addApi(Games.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Games.SCOPE_GAMES);
				if (addGoogleDrive) {
					builder.addApi(Drive.API)
					.addScope(Drive.SCOPE_APPFOLDER);
                }
                mGoogleApiClient = builder.build();
			}
		}
	}

    /**
     * Unlike the Google setup, this runs again on every call: it re-initializes the SDK, replaces
     * the CallbackManager and registers the static facebookCallback on the new one. The delegate
     * stored here answers Facebook results even before requestLoginForObject is called.
     */
    public void onCreateFacebookClient(Activity activity, NwLoginLibDelegate loginDelegate)
    {
        if (activity == null) {
            Log.e(TAG, "Login activity is null; Call will be ignored");
        } else {
            clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()] = activity;
            clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()] = loginDelegate;
            FacebookSdk.sdkInitialize (activity);
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookCallback);
        }
    }

	public static GoogleApiClient getGoogleApiClient()
    {
		return mGoogleApiClient;
	}

    /**
     * A single callback object serves every Facebook login. Each handler first checks for a
     * pending requestReadPermissions call, answers it and clears it; otherwise it reports to the
     * Facebook login delegate.
     */
    private static FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d("facebookLogin", "success");

            if(permissionsDelegate != null && permissionsOperationCode != -1) {
                ArrayList<String> permissions = null;
                // Only the permissions granted by this request are passed on; a null set gives a
                // null list, the same value a cancel produces.
                Set<String> permissionsSet = loginResult.getRecentlyGrantedPermissions();
                if(permissionsSet != null)
                {
                    permissions = new ArrayList<String>();
                    for(String permission : permissionsSet)
                    {
                        permissions.add(permission);
                    }
                }
                permissionsDelegate.didReceivePermissions(permissions, permissionsOperationCode);
                // Cleared after the call so that the next Facebook result goes back to the login
                // delegate.
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }
            else
            {
                NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK;
                // A success with no pending permission request counts as a finished login.
                clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true);
            }
        }

        @Override
        public void onCancel() {
            Log.d("facebookLogin", "cancelled");

            if(permissionsDelegate != null && permissionsOperationCode != -1) {
                // Cancel and error both pass null to the permissions delegate, so the receiver
                // can't tell them apart.
                permissionsDelegate.didReceivePermissions(null, permissionsOperationCode);
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }
            else
            {
                NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK;
                clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false);
            }
        }

        @Override
        public void onError(FacebookException ex) {
            Log.d("facebookLogin", "error: " + ex.getMessage());

            if(permissionsDelegate != null && permissionsOperationCode != -1) {
                permissionsDelegate.didReceivePermissions(null, permissionsOperationCode);
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }
            else {
                NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK;
                clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false);
            }
        }
    };

    /**
     * Stores the delegate for the chosen service and starts its login. It returns false for a null
     * delegate and for GAMECENTER, CGS and COUNT, which have no branch. A true result only means
     * the login was started; the outcome arrives later through the delegate, and
     * facebookPermissions is used only for Facebook.
     */
    public boolean requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type serviceManagerType, NwLoginLibDelegate loginDelegate, String facebookPermissions) {
        boolean success = false;
        if(loginDelegate == null)
        {
            Log.e(TAG, "Login Delegate is null; Call will be ignored");
        } else {
            if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE) {

                clientDelegates[serviceManagerType.GetValue()] = loginDelegate;

                success = googleLogin();

            } else if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK) {

                clientDelegates[serviceManagerType.GetValue()] = loginDelegate;

                success = facebookLogin(facebookPermissions);

            }
        }
        return success;
    }

    /**
     * Starts a Facebook login that asks for the given read permissions and routes its result to
     * permissionsDelegate together with operationCode. It uses the activity stored by
     * onCreateFacebookClient and always returns true. A second call before the first result
     * arrives replaces the pending delegate and code.
     */
    public boolean requestReadPermissions(ArrayList<String> permissions, FacebookPermissionsDelegate permissionsDelegate, int operationCode)
    {
        NwLoginLib.permissionsDelegate = permissionsDelegate;
        NwLoginLib.permissionsOperationCode = operationCode;
        Activity activity = clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()];
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        return true;
    }

    /**
     * Returns false for any service type other than GOOGLE and FACEBOOK.
     */
    public boolean requestLogoutForObject(NwLoginLibConstants.NwLoginServiceManager_Type serviceManagerType) {
        boolean success = false;
        if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE) {

            success = googleLogout();

        } else if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK) {

            success = facebookLogout();

        }
        return success;
    }

    /**
     * Facebook counts as logged in while a current access token exists; Google counts as logged in
     * while its client is connected.
     */
    public boolean isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type serviceManagerType) {
        boolean isLoggedIn = false;
        if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE) {

            isLoggedIn = isGoogleLoggedIn();

        } else if(serviceManagerType == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK) {

            isLoggedIn = isFacebookLoggedIn();

        }
        return isLoggedIn;
    }

    /**
     * Always requests public_profile and user_friends, then appends the entries of an optional
     * JSON object's permissions array; for example, {"permissions":["email"]} gives three
     * permissions. Duplicates are passed through unchanged, and malformed JSON is logged while the
     * two defaults are still requested. It returns false only when no Facebook activity has been
     * stored.
     */
    boolean facebookLogin(String facebookPermissionsJson){
        boolean result = false;
        Activity activity = clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()];
        if(activity == null){
            Log.d("LoginLib" , "Null activity");
        }else{
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("user_friends");
            if(facebookPermissionsJson != null) {
                try {
                    JSONObject facebookPermissions = new JSONObject(facebookPermissionsJson);
                    if(facebookPermissions != null && facebookPermissions.has("permissions")) {
                        JSONArray permissionsArray = facebookPermissions.getJSONArray("permissions");
                        for(int ii = 0; ii < permissionsArray.length(); ii++)
                        {
                            permissions.add(permissionsArray.getString(ii));
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            result = true;
        }
        return result;
    }

    boolean isFacebookLoggedIn() {
        if(AccessToken.getCurrentAccessToken() != null) {
            return true;
        }
        return false;
    }

    boolean facebookLogout(){
        // Clears the SDK's login state; no delegate callback follows.
        LoginManager.getInstance().logOut();
        return true;
    }

    /**
     * Follows one of three paths. A connected client reports success right away. Otherwise it
     * replays the stored failure's resolution activity; if that throws, which includes the case
     * where no failure has been stored yet, it calls connect() and waits for onConnected or
     * onConnectionFailed. It returns false when no client exists or connect() throws VerifyError.
     */
    boolean googleLogin()
    {
        boolean ret = false;
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
    	if(mGoogleApiClient == null)
    	{
            Log.e(TAG, "mGoogleApiClient is null");
    	}else
        {
			if(mGoogleApiClient.isConnected())
			{
				if(clientDelegates[type.GetValue()] != null)
				{
					clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true);
                    return true;
				}
				// A connected client with no delegate falls through and takes the resolution or
				// reconnect path anyway.
				Log.e(TAG, "Null delegate");
			}
			try {
				mConnectionResult.startResolutionForResult(clientActivities[type.GetValue()], RC_SIGN_IN_GOOGLE);
			} catch (Exception ex) {
				try {
					mGoogleApiClient.connect();
				} catch (VerifyError e) {
					e.printStackTrace();
					return ret;
				}
			}
            // True here means a sign-in step was started, not that sign-in succeeded.
            ret = true;
		}
    	return ret;
    }

    /**
     * Clears the default Plus account and signs out of Games before disconnecting, and does these
     * only while the client is connected. It returns true whenever a client exists, even one that
     * was already disconnected, and makes no delegate callback.
     */
    boolean googleLogout()
    {
        boolean result = false;
		if(mGoogleApiClient == null){
            Log.e(TAG, "mGoogleApiClient is null");
		}else{
			if(mGoogleApiClient.isConnected()){
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}
            result = true;
		}
        return result;
    }

    /**
     * Disconnects without clearing the account or signing out; a later googleLogin reconnects
     * through connect().
     */
    public static void onStop(){
		if (mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
	}

    /**
     * Only a live connection counts; a client that exists but is still connecting or is suspended
     * reports false.
     */
    boolean isGoogleLoggedIn()
    {
		boolean success  = false;
		if(mGoogleApiClient == null){
			success = false;
		}else{
			success = mGoogleApiClient.isConnected();
		}
		return success;
	}

	/**
	 * When the failure can be resolved and no resolution is showing, it stores the failure and
	 * starts the resolution activity, whose result returns to onActivityResult with
	 * RC_SIGN_IN_GOOGLE. If the intent can't be sent, it reconnects at once. Unresolvable
	 * failures, and failures that arrive while a resolution is showing, report false to the Google
	 * delegate.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
        Log.d(TAG, "onConnectionFailed");
        if(!mIntentInProgress && result.hasResolution()){
			try {
				mIntentInProgress = true;
				mConnectionResult = result;
				result.startResolutionForResult(clientActivities[type.GetValue()] , RC_SIGN_IN_GOOGLE);
			} catch(IntentSender.SendIntentException e){
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}else{
			if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
				clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false);
			}
		}
	}

	/**
	 * Reached after connect() succeeds, including the reconnect started from onActivityResult, and
	 * reports success.
	 */
	@Override
	public void onConnected(Bundle arg0)
    {
		Log.d(TAG, "onConnected");
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
		if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
			clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,true);
		}
	}

	/**
	 * A suspended connection is reported as a failed login.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		Log.d(TAG, "onConnectionSuspended");
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
		if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
			clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false);
		}
	}

	/**
	 * The host must forward every activity result here. Google results are handled by resultCode.
	 * OK reports success if the client is already connected; otherwise it connects unless a
	 * connection is already in progress, and onConnected reports later. Cancel and the three
	 * listed error codes report failure, and any other code gives no callback.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		if (requestCode == RC_SIGN_IN_GOOGLE) {
            NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
			mIntentInProgress = false;
			if (RC_SIGN_IN_ACCEPT == resultCode){
				if (mGoogleApiClient.isConnected()) {
					if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
						clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,true);
					}
					return;
				}
				if(!mGoogleApiClient.isConnecting()){
					mGoogleApiClient.connect();
				}
			}else if(resultCode == RC_SIGN_IN_DENY){
				Log.d(TAG, "the user refused login");
				if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
					clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,false);
				}
			}else if ( 10004 == resultCode ){
				Log.d(TAG, " the game is not properly configured to access the Games service");
				if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
					clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,false);
				}
			}else if ( 10006 == resultCode ){
				Log.d(TAG, " server request resulted in a network error");
				if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
					clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,false);
				}
			}else if ( 10002 == resultCode ){
				Log.d(TAG, " The attempt to sign in to the Games service failed. For example, this might happen if the network is flaky, or the user's account has been disabled, or consent could not be obtained.");
				if(clientDelegates!=null && clientDelegates[type.GetValue()]!=null){
					clientDelegates[type.GetValue()].nwLogInFinishedCallback(type,false);
				}
			}
		}
        // Sits outside the Google branch, so every result, including Facebook results with their
        // own request codes, reaches the Facebook SDK.
        if(facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
	}
}
