/*
 * Keeps one registry of social managers, at most one per NwSocialManagerType, and forwards each
 * public call to the manager registered for the requested type. The registry and the instance are
 * static, and the list stays null until the first successful add. Every forwarding method
 * therefore returns false before then, or when no manager of that type exists. getSharedInstance
 * creates the instance and calls nativeInit; onDestroy calls the native terminate and clears both,
 * so the next getSharedInstance runs nativeInit again. Activity results are broadcast to every
 * manager, while other calls stop at the first type match.
 */
package com.vellafen.nwsociallib;

import android.app.Activity;
import android.content.Intent;

import com.vellafen.nwsociallib.Facebook.NwFacebookSocialManager;
import com.vellafen.nwsociallib.Google.NwGoogleSocialManager;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.vellafen.nwsociallib.Utils.NwLog;

import java.util.ArrayList;

public class NwSocialLib
{
	/**
	 * Shared by all instances and by the static methods; null means nothing has been added since
	 * start or since onDestroy.
	 */
	private static ArrayList<NwGenericSocialManager>	s_ManagersList;
	private static NwSocialLib							sharedInstance;

	private NwSocialLib()
	{
	}

	public static NwSocialLib getSharedInstance()
	{
		// nativeInit runs only when a new instance is created here, not on every call.
		if (null == NwSocialLib.sharedInstance)
		{
			NwSocialLib.sharedInstance = new NwSocialLib();
			nativeInit();
		}
		return NwSocialLib.sharedInstance;
	}

	public boolean addGooglePlusManager(NwSocialLibDelegate delegate, Activity activity, boolean enableRequests)
	{
		boolean result = false;
		NwLog.d(String.format("addGooglePlusManager"));
		// A null delegate is rejected before any manager is built, so managers added through this
		// path never hold a null delegate.
		if (null == delegate)
		{
			NwLog.e(String.format("addGooglePlusManager: NOT ADDED - specify a valid delegate"));
		}
		else
		{
			// The Google manager is constructed before the duplicate check; if one is already
			// registered, this new one is discarded and false is returned.
			if (addManager(new NwGoogleSocialManager(delegate, activity, enableRequests)))
			{
				NwLog.d(String.format("addGooglePlusManager: added"));
				result = true;
			}
			else
			{
				NwLog.w(String.format("addGooglePlusManager: ALREADY added"));
			}
		}
		return result;
	}

	public boolean addFacebookManager(NwSocialLibDelegate delegate, Activity activity)
	{
		boolean result = false;
		NwLog.d(String.format("addFacebookManager"));
		if (null == delegate)
		{
			NwLog.e(String.format("facebookManager: NOT ADDED - specify a valid delegate"));
		}
		else
		{
			if (addManager(new NwFacebookSocialManager(delegate, activity)))
			{
				NwLog.d(String.format("facebookManager: added"));
				result = true;
			}
			else
			{
				NwLog.w(String.format("facebookManager: ALREADY added"));
			}
		}

		return result;
	}

	/**
	 * Counts registered managers with the same type and adds the new one only if the count is
	 * zero. Example: with a Facebook manager registered, adding a Google manager counts 0 and is
	 * added, while adding a second Facebook manager counts 1 and returns false.
	 */
	private boolean addManager(NwGenericSocialManager newManager)
	{
		boolean result = false;
		// The list is created lazily here, the only place it is created.
		if (null == s_ManagersList)
		{
			s_ManagersList = new ArrayList<NwGenericSocialManager>();
		}

		int managerCounter = 0;
		for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
		{
			managerCounter = (nwGenericSocialManager.getManagerType() == newManager.getManagerType()) ? managerCounter + 1 : managerCounter;
		}

		if (0 == managerCounter)
		{
			s_ManagersList.add(newManager);
			result = true;
		}
		return result;
	}

	public boolean loginManager(NwSocialManagerType type, String data)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			// type.toString() throws NullPointerException for a null type once the list exists;
			// methods without this log line simply find no match.
			NwLog.d(String.format("loginManager:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					// Returns the manager's own result, which is false for a manager that keeps
					// the base login.
					result = nwGenericSocialManager.login(data);
					break;
				}
			}
		}
		return result;
	}

	public boolean isManagerLoggedIn(NwSocialManagerType type)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.isManagerLoggedIn();
					break;
				}
			}
		}
		return result;
	}

	public boolean logoutManager(NwSocialManagerType type)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			NwLog.d(String.format("logoutManager:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.logout();
					break;
				}
			}
		}
		return result;
	}

	public boolean fetchCurrentPlayerDetails(NwSocialManagerType type)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			NwLog.d(String.format("fetchCurrentPlayerDetails:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.fetchCurrentPlayerDetails();
					break;
				}
			}
		}
		return result;
	}

	public boolean fetchCurrentPlayerFriendsListFromManager(NwSocialManagerType type)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			NwLog.d(String.format("fetchCurrentPlayerFriendsListFromManager:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.fetchCurrentPlayerFriendsList();
					break;
				}
			}
		}
		return result;
	}

	public boolean loadAvatarsFromManager(NwSocialManagerType type, NwSocialUserData[] friends)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			NwLog.d(String.format("loadAvatarsFromManager:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.loadAvatarsForPlayers(friends);
					break;
				}
			}
		}
		return result;
	}

	public boolean sendRequestToFriendsForManager(NwSocialManagerType type, NwRequestToFriendsParams params)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			NwLog.d(String.format("sendRequestToFriendsForManager:%s", type.toString()));
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.sendRequestToFriends(params);
					break;
				}
			}
		}
		return result;
	}

	public boolean getNewRequestsForManager(NwSocialManagerType type, String[] requestIds)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.getNewRequests(requestIds);
					break;
				}
			}
		}
		return result;
	}

	public boolean deleteNotificationForManager(NwSocialManagerType type, String notificationId)
	{
		// Writes to standard output rather than through NwLog.
		System.out.println("SocialLib.java: delete notification");
		if (null != s_ManagersList)
		{
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					// The loop has no break, so every manager of the matching type is called; the
					// result is ignored, and this method returns false in all cases.
					nwGenericSocialManager.deleteNotifications(notificationId);
				}
			}
		}
		return false;
	}

	public boolean handleDeepLink(NwSocialManagerType type, Intent intent)
	{
		boolean result = false;
		if (null != s_ManagersList)
		{
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				if (nwGenericSocialManager.getManagerType() == type)
				{
					result = nwGenericSocialManager.handleDeepLink(intent);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Static so it can be called without the instance; every manager receives every result, with
	 * no requestCode filtering done here.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		NwLog.d("onActivityResult");
		if (null != s_ManagersList)
		{
			for (NwGenericSocialManager nwGenericSocialManager : s_ManagersList)
			{
				nwGenericSocialManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public static native void nativeInit();

	public static boolean getDebugLogEnabled()
	{
		return NwLog.isLogEnabled();
	}

	public static void setDebugLogEnabled(boolean on)
	{
		NwLog.setLogEnabled(on);
	}

	public static void setDebugLogLevel(int level)
	{
		// Changing the level also switches the default tag to NWSL.
		NwLog.setLogTag("NWSL");
		NwLog.setLogLevel(level);
	}

	/**
	 * Calls the native terminate and clears the registered managers and the shared instance.
	 */
	public static void onDestroy()
	{
		onNwslTerminate();
		// After this, forwarding methods return false until managers are added again.
		s_ManagersList = null;
		sharedInstance = null;
	}

	public static native void onNwslTerminate();

}
