/*
 * Base class for a social-service manager: it holds the manager's type, the delegate for results
 * and a user slot for subclasses, and gives every operation a default that does nothing and
 * returns false. NwSocialLib keeps these in one list and routes each call to the manager whose
 * type matches.
 */
package com.vellafen.nwsociallib;

import android.content.Intent;

import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;

public abstract class NwGenericSocialManager
{
	public NwSocialLibDelegate nwSocialLibDelegate;
	protected NwSocialUserData me;
	/**
	 * NwSocialLib uses this key both to reject a second manager of the same type and to route
	 * calls.
	 */
	protected NwSocialManagerType managerType;


	public NwSocialManagerType getManagerType()
	{
		return managerType;
	}

	public NwGenericSocialManager(NwSocialManagerType type, NwSocialLibDelegate delegate)
	{
		managerType = type;
		nwSocialLibDelegate = delegate;
	}

	public boolean login(String data)
	{
		return false;
	}

	public boolean isManagerLoggedIn()
	{
		return false;
	}

	public boolean logout()
	{
		return false;
	}

	public boolean fetchCurrentPlayerDetails()
	{
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public boolean fetchCurrentPlayerFriendsList()
	{
		return false;
	}

	public boolean loadAvatarsForPlayers(NwSocialUserData[] players)
	{
		return false;
	}

	public boolean sendRequestToFriends(NwRequestToFriendsParams params)
	{
		return false;
	}

	public boolean getNewRequests(String[] requestIds)
	{
		return false;
	}

	public boolean handleDeepLink(Intent intent)
	{
		return false;
	}

	public boolean deleteNotifications(String notificationIds)
	{
		return false;
	}

}
