/*
 * Receives results of the server requests, cloud reads and Google sign-in started through
 * NwUtilityLib; each callback also carries an error argument.
 */
package com.norvitra.nwutilitylib;

import com.norvitra.Utils.NwUtilityLibError;

public interface NwUtilityLibDelegate
{
	void CheckGiftAvailableCallback(final boolean isAvailable, final int giftIcon, int giftId,
			NwUtilityLibError error);

	void CheckForceUpdateCallback(boolean force, String url, String title, String message,
			NwUtilityLibError error);

	void ReadDataFromCloudCallback(byte[] fileData, NwUtilityLibError error);
	
	void SignInToGoogleCallback(NwUtilityLibError error);
}
