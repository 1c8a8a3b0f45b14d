// Stand-in for the SponsorPay (Fyber) BrandEngage client: keeps the reward-notification setting.
package com.sponsorpay.publisher.mbe;

public enum SPBrandEngageClient {
	INSTANCE;

	boolean showRewardsNotification;

	public void setShowRewardsNotification(boolean show) { showRewardsNotification = show; }
}
