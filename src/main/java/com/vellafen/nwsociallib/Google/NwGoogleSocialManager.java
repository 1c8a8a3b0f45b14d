/*
 * Connects the generic social manager to Google+ sign-in, people lookups, sharing and deep links.
 * Login, logout and sign-in state go through the shared NwLoginLib singleton, which holds the
 * Google API client that every Plus call here uses. People queries and avatar downloads run
 * asynchronously, and their results reach the app through the delegate inherited from the base
 * class. Most public calls first check connectivity and, for data calls, sign-in state, logging
 * and returning false when a check fails. The host activity must forward onActivityResult here so
 * that sign-in and share results reach the right handler.
 */
package com.vellafen.nwsociallib.Google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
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

/**
 * Acts as its own listener for three things: friend-list results (onResult), login completion
 * (nwLogInFinishedCallback) and avatar downloads (the ImageDownloader callbacks).
 */
public class NwGoogleSocialManager extends NwGenericSocialManager implements ResultCallback<People.LoadPeopleResult>, NwLoginLibDelegate, ImageDownloaderCompletionCallbacks {
	private final static String TAG="NWSL_TYPE_GOOGLE";
	/**
	 * Activity results with this request code are handed to NwLoginLib to finish the sign-in flow.
	 */
	private final static int RC_SIGN_IN_GOOGLE_PLUS = 9001;
	/**
	 * Used for share dialogs whose request type is not "invite"; onActivityResult ignores this
	 * code, so no result is reported for them.
	 */
	private final static int RC_START_SHARE_UNDEFINED = 9300;
	/**
	 * Invite share results come back with this code and are reported through requestSentCallback.
	 */
	private final static int RC_START_SHARE_INVITE = 9301;
	/**
	 * Static, so it is shared by all instances; loadAvatarsForPlayers sets it to the caller's
	 * array.
	 */
	private static NwSocialUserData[] m_aCachedUsers = null;
	private Activity mAppActivity;
	
	
	
	//SOCIAL MANAGER methods implementation
	/********************************************************************************************************************/
	public NwGoogleSocialManager(NwSocialLibDelegate _m_delegate, Activity _m_activity, boolean _bIsPlusVitaEnabled)
	{
		super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_GOOGLE, _m_delegate);
		
		// With a null activity, mAppActivity stays null and no Google client is created; later
		// calls then pass null to the connectivity check.
		if(_m_activity == null)
		{
			NwLog.e(managerType.toString(), "You must provide a valid context");
		}
		else
		{
			mAppActivity = _m_activity;
								
			//init the client for google plus
			NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, _bIsPlusVitaEnabled);	
		}
	}
	public boolean login(String _ctx)
	{
		boolean result = false;
		
		if(NwSocialLibUtils.hasInternetConnection(mAppActivity) == false)
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else
		{
			// This object is passed as the login listener, so the outcome arrives later in
			// nwLogInFinishedCallback; the return value only tells whether the request was
			// accepted.
			result = NwLoginLib.sharedInstance().requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE, this, _ctx);
		}
	
		return result;
	}
	
	public boolean isManagerLoggedIn()
	{
		boolean result = false;
		
		// Offline, this reports false even when a session exists, so every data call below that
		// checks sign-in also stops when there is no connection.
		if(NwSocialLibUtils.hasInternetConnection(mAppActivity) == false)
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else
		{
			result = NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
		}
		
		return result;
	}
	
	public boolean logout()
	{
		boolean result = false;
		if(NwSocialLibUtils.hasInternetConnection(mAppActivity) == false)
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else
		{
			result = NwLoginLib.sharedInstance().requestLogoutForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
		}
		
		return result;
	}
	/**
	 * Only the sign-in and invite codes are handled; results for any other request code are
	 * dropped.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		if(requestCode == RC_SIGN_IN_GOOGLE_PLUS)
		{
			NwLoginLib.sharedInstance().onActivityResult(requestCode, responseCode, data);
		}
		else if (requestCode == RC_START_SHARE_INVITE)
		{	
        	NwLog.d(TAG, String.format("Share finised with result %d", responseCode));
			// Only RESULT_OK counts as sent; a cancelled dialog or any other code is reported as
			// false.
			nwSocialLibDelegate.requestSentCallback(managerType, "invite", responseCode == Activity.RESULT_OK);
		}
	}
	
	public boolean fetchCurrentPlayerDetails()
	{
		boolean result = false;
		
		if(NwSocialLibUtils.hasInternetConnection(mAppActivity) == false)
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else
		{
			NwLog.d(TAG, "fetchCurrentPlayerDetails()");
			
			if(isManagerLoggedIn()==false)
			{
				NwLog.e(TAG, "User is not logged in. The call will be ignored");
			}
			else
			{
				// Reads the signed-in person from the client held by NwLoginLib; a null result is
				// treated as a failure below.
				Person currentUser = Plus.PeopleApi.getCurrentPerson(NwLoginLib.getGoogleApiClient());
				if (currentUser != null) 
				{ 
					// The delegate is not called here; it is notified only after the avatar
					// download finishes, in onMyimageDownloadedFinishedCallback, so true means the
					// fetch has started.
					me = new NwSocialUserData( currentUser.getId(),
												currentUser.getDisplayName(), 
												currentUser.getImage().getUrl());
					
					//download avatar too
					new ImageDownloader(this, true).downloadAvatars(me);
					
					result = true;
				}
				else
				{
					NwLog.e(TAG, "fetchCurrentPlayerDetails:error occured");
					result = false;
				}
			}
		}
		return result;
	}
	
	//fetch current user details - ImageDownloaderCompletionCallbacks implementation
	@Override
	public boolean onMyimageDownloadedFinishedCallback()
	{
		// Reports the profile stored in me once its avatar download has finished.
		nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
		
		return true;
	}
	
	public boolean fetchCurrentPlayerFriendsList()
	{
		boolean result = false;
		
		if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else if(isManagerLoggedIn() == false)
		{
			NwLog.e(TAG, "User is not logged in. The call will be ignored");
			result = false;
		}
		else
		{
	        // A null page token requests the first page of visible people; no further pages are
	        // requested. The result arrives in onResult on this object.
	        Plus.PeopleApi.loadVisible(NwLoginLib.getGoogleApiClient(), null).setResultCallback(this);
	        result = true;
		}
		
		return result;
	}
	
	@Override
    public void onResult(People.LoadPeopleResult peopleData) 
	{
        // A failed status reports a null list, while success with zero people reports an empty
        // list, so callers can tell failure from no friends.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) 
        {
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            int friendCount = personBuffer.getCount();
            
            ArrayList<NwSocialUserData> aFriends = new ArrayList<NwSocialUserData>();
            
            for (int i = 0; i < friendCount; i++) 
            {
                Person currPerson = personBuffer.get(i);
                
                aFriends.add(new NwSocialUserData( currPerson.getId(),
						currPerson.getDisplayName(), 
						currPerson.getImage().getUrl()));
            }

            // The buffer is closed only after each person's fields have been copied into new
            // NwSocialUserData objects.
            personBuffer.close();
            
            //we have a success
            nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, aFriends);
        } 
        else 
        {
        	//an error occurred
        	nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, null);
        }
    }
	
	public boolean loadAvatarsForPlayers(final NwSocialUserData[] _aUsers)
	{
		boolean result = false;
		
		if(NwSocialLibUtils.hasInternetConnection(mAppActivity) == false)
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else if(isManagerLoggedIn() == false)
		{
			NwLog.e(TAG, "User is not logged in. The call will be ignored");
			result = false;
		}
		else if(_aUsers == null || _aUsers.length == 0)
		{
			NwLog.e(TAG, "loadAvatarsForPlayers: users list sent as param must have elements");
			result = false;
		}
		else
		{
			//store parameter in cache vector
			m_aCachedUsers = new NwSocialUserData[_aUsers.length];
			// The caller's own array is stored, so the avatar URLs filled in below are also
			// visible through m_aCachedUsers and to the caller.
			m_aCachedUsers = _aUsers;
			
			//for some of the users, there must be an additional request to google done in order to get their avatar
			ArrayList<String> m_aRequestedUserIds = new ArrayList<String>();
			for (int i = 0; i< _aUsers.length; i++)
			{
				// Only users with a null or empty avatar URL are looked up. For example, three
				// users where one has an empty URL produce a single requested id.
				if((_aUsers[i].getAvatarUrl() == null) || (_aUsers[i].getAvatarUrl().length() == 0))
				{
					m_aRequestedUserIds.add(_aUsers[i].getUserId());
				}
			}
			
			if(m_aRequestedUserIds.size() > 0)
			{
				
				Plus.PeopleApi.load(NwLoginLib.getGoogleApiClient(), m_aRequestedUserIds).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
			
					@Override
					public void onResult(People.LoadPeopleResult peopleData) {
						// On a failed lookup users without a URL report -1 each, and the batch still ends.
						if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
							
							PersonBuffer personBuffer = peopleData.getPersonBuffer();
							int itemCount = personBuffer.getCount();
							
							for (int i = 0; i < itemCount; i++) 
							{
								String m_strUserId = personBuffer.get(i).getId();
								
								for(int k = 0; k < _aUsers.length; ++k)
								{
									// Matching is by user id, so every entry sharing a returned id
									// gets the URL; ids the service does not return keep their
									// missing URL.
									if(_aUsers[k].getUserId().equals(m_strUserId))
									{
										_aUsers[k].setAvatarUrl(personBuffer.get(i).getImage().getUrl());
									}
								}
							}
							
							personBuffer.close();
							
							// Downloads begin only after the lookup completes, and they cover the
							// whole array, not just the users that were looked up.
							startDownloadingAvatarsForUsers(_aUsers);
						}
						else
						{
							NwLog.e(TAG, "loadAvatarsForPlayers: error loading users");
							startDownloadingAvatarsForUsers(_aUsers);
						}
					}
				});
			}
			else
			{
				startDownloadingAvatarsForUsers(_aUsers);
			}
			
			// True means the work has started; per-avatar results and the end of the batch arrive
			// through the download callbacks.
			result = true;
		}
		return result;
	}
	/********************************************************************************************************************/
	
	
	
	final void startDownloadingAvatarsForUsers(NwSocialUserData[] _aUsers)
	{
		// A new downloader is created for each batch, and it reports back to this object's
		// callbacks.
		ImageDownloader downloader = new ImageDownloader(this);
		//start downloading and set this object as the one to be notified when finished to get the callback
		downloader.downloadAvatars(_aUsers);
	}
	
	/******************************************** ImageDownloaderCompletionCallbacks implementation*************************************************/
	@Override
	public boolean onFriedImageDownloadedFinishedCallback(ImageDownloaderProgress _imgData)
	{
     	// The index is the user's position in the array given to downloadAvatars; a negative index
     	// marks a failed download and is reported to the delegate as -1 with no image.
     	int m_nIndex = _imgData.getIndex();
     	
     	boolean m_bHandled = false;
     	
     	if(m_nIndex >= 0)
     	{
     		m_bHandled = nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, 
					m_nIndex, 
					_imgData.getImageContent());
     	}
     	else
     	{
     		NwLog.e(TAG, "loadAvatarsForPlayers: error downloading avatar");
     		m_bHandled = nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, -1, null);
     	}
     	
     	return m_bHandled;
	}

	@Override
	public void onCompleteDownloadcallback() {
		NwLog.d(TAG, "loadAvatarsForPlayers: download completed");
		// Index -2 with no image marks the end of the whole batch, separate from the -1 used for a
		// single failed avatar. The delegate's return value is not used here.
		nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, -2, null);
	}
	/***********************************************************************************************************************************************/
	

	
	public boolean sendRequestToFriends(NwRequestToFriendsParams _params)
	{
		if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
		}
		else if(mAppActivity == null)
		{
			NwLog.e(TAG, "sendRequestToFriends: Need access to the current activity");
		}
		else if(!isManagerLoggedIn())
		{
			NwLog.e(TAG, "User is not logged in. The call will be ignored");
		}
		else if(_params == null)
		{
			NwLog.e(TAG, "inviteToDownload: params must not be nil");
		}
		else if(_params.getDeepLinkId() == null)
		{
			NwLog.e(TAG, "inviteToDownload: params.deepLinkId must not be nil");
		}
		else if(_params.getTypeOfRequest() == null)
		{
			NwLog.e(TAG, "inviteToDownload: params.typeOfRequest must not be nil");
		}
		else
		{
			NwLog.d(TAG, "sendRequestToFriends");

			// The checks above run in order, and the first failure only logs; every path returns
			// false.
			PlusShare.Builder googleShareIntent = new PlusShare.Builder(mAppActivity);
			
				
			// Deep link carried by the share: sender, request type and data
			String deep_link_id = String.format("sender=%s&type=%s&data=%s", me.getUserId(), _params.getTypeOfRequest(), _params.getDeepLinkId());
			 
			// Recipients are optional; without them the share dialog opens with no preset people.
			if(_params.getSendRequestTo() != null)
			{
				ArrayList<Person> aListPeople = new ArrayList<Person>();
				for(int i = 0; i < _params.getSendRequestTo().length; i++)
				{
					// Each user id becomes a Person with the same fixed label as its display name.
					aListPeople.add(PlusShare.createPerson(_params.getSendRequestTo()[i] , "Need research"));
				}
				
				googleShareIntent.setRecipients(Plus.PeopleApi.getCurrentPerson(NwLoginLib.getGoogleApiClient()), aListPeople);			
			}
						
			int cmd = RC_START_SHARE_UNDEFINED;
			
			// Only "invite" adds the install call to action, content URL and text and uses
			// RC_START_SHARE_INVITE; any other type opens a share with just the recipients.
			if(_params.getTypeOfRequest().equals("invite"))
			{									
				googleShareIntent.addCallToAction(
		                "INSTALL_APP",
		                Uri.parse(_params.getUrlToShare()),
		                deep_link_id);	
				
				googleShareIntent.setContentUrl(Uri.parse(_params.getUrlToShare()));
				googleShareIntent.setContentDeepLinkId(deep_link_id);		
				
				googleShareIntent.setText(_params.getMessage());
				cmd = RC_START_SHARE_INVITE;
			}
			
			// The result reaches onActivityResult only if the host activity forwards it there.
			mAppActivity.startActivityForResult(googleShareIntent.getIntent(), cmd);
		}
		
		
		// The outcome of an invite is reported later through requestSentCallback, not through this
		// return value.
		return false;
	}
	
	
	public boolean getNewRequestsForManager(String[] error)
	{
		boolean result = false;
		
		if(!NwSocialLibUtils.hasInternetConnection(mAppActivity))
		{
			NwLog.e(TAG, "No internet connection. The call will be ignored");
			result = false;
		}
		else if (mAppActivity == null)
		{
			NwLog.e(TAG, "hasReceivedDeepLink - receiver activity must NOT be null");
			result = false;
		}
		else
		{
			// Get deep-link from result (may be null if no link is found)
			String deepLink = PlusShare.getDeepLinkId(mAppActivity.getIntent());
			
			// No deep link means no notification: the method returns false and the delegate is not
			// called.
			if(deepLink == null || deepLink.length() == 0)
			{
				result = false;
			}
			else
			{
				//parse the deeplink and create a NwNotificationData

				
				/**
		 		 * Notifications are formated as the following:
		 		 * sender=[playerId]&type=Type&data=[deepLinkData]
		 		 */
				try
				{
					String senderId = "";
					String requestType = "";
					String deepLinkId = "";
					
					// The parsing expects the exact layout built in sendRequestToFriends. For
					// example, "sender=42&type=invite&data=lvl3" gives senderId "42", requestType
					// "invite", deepLink "data=lvl3" and deepLinkId "lvl3". A link without the
					// prefix keeps all three fields empty.
					if(deepLink.indexOf("sender=") == 0)
					{
						// A link that starts with "sender=" but has no '&' makes substring throw,
						// which sends control to the catch block.
						senderId = deepLink.substring(7, deepLink.indexOf('&'));
						String rem = deepLink.substring(deepLink.indexOf('&') + 1);
						
						requestType = rem.substring(5, rem.indexOf('&'));
						deepLink = rem.substring(rem.indexOf('&') + 1);
						deepLinkId = deepLink.substring(5);
					}
					NwLog.d(TAG, "Deep link received succesfully");
					
					ArrayList<NwNotificationData> resultData = new ArrayList<NwNotificationData>();

					// When the prefix matched, the raw link passed here is only the "data=..."
					// remainder; otherwise it is the full link received.
					resultData.add(new NwNotificationData ( senderId, 
															requestType,
															deepLinkId,
															deepLink,
															false)
																			);
				
					nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_GOOGLE, resultData, false, true);
					result = true;
				}
				catch (Exception ex)
				{
					NwLog.e(TAG, "Deep could not be parsed");
					nwSocialLibDelegate.notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_GOOGLE, null, false, false);
					// True is still returned because the delegate has been told of the failure
					// with a null list.
					result = true;
				}
            }
		}
		return result;
	}
	
	//always returns false
	public boolean deleteNotifications(String strData)
	{
		return false;
	}
	
	@Override
	public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type _type, boolean _success) 
	{
		Log.d(TAG, "google social nwLogInFinishedCallback with result "+_success);
		// The login outcome is forwarded whatever login type is reported.
		nwSocialLibDelegate.nwSocialLogInFinishedCallback(managerType, _success);
	}
}
