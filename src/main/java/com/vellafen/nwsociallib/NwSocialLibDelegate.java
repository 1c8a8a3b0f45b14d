/*
 * Callbacks through which managers report results back to the app. Every callback takes the
 * NwSocialManagerType, so one delegate can serve several managers, and NwSocialLib refuses to add
 * a manager without one.
 */
package com.vellafen.nwsociallib;

import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;

import java.util.ArrayList;

public interface NwSocialLibDelegate
{
	public void nwSocialLogInFinishedCallback(NwSocialManagerType type, boolean result);

	public void fetchCurrentPlayerDetailsFinishedCallback(NwSocialManagerType type, NwSocialUserData user);

	public void fetchCurrentPlayerFriendsListCallback(NwSocialManagerType type, ArrayList<NwSocialUserData> friendsList);

	/**
	 * Unlike the other callbacks, this one returns a boolean to its caller.
	 */
	public boolean loadAvatarFinishedCallback(NwSocialManagerType type, int avatarId, byte[] withData);

	public void notificationsReceivedCallback(NwSocialManagerType type, ArrayList<NwNotificationData> notificationsList, boolean completed, boolean clearAll);

	public void requestSentCallback(NwSocialManagerType type, String recipientId, boolean success);
}
