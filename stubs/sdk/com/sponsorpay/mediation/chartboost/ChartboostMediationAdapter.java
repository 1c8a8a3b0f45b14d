// Stand-in for the SponsorPay (Fyber) Chartboost mediation adapter: its caching switches come from the configuration.
package com.sponsorpay.mediation.chartboost;

import com.sponsorpay.mediation.SPMediationAdapter;
import com.sponsorpay.mediation.SPMediationConfigurator;

public class ChartboostMediationAdapter extends SPMediationAdapter {
	@Override
	public String getName() { return "Chartboost"; }

	public boolean shouldCacheInterstitials() { return Boolean.TRUE.equals(SPMediationConfigurator.getConfiguration(getName(), "cache.interstitials", Boolean.class)); }

	public boolean shouldCacheRewardedVideo() { return Boolean.TRUE.equals(SPMediationConfigurator.getConfiguration(getName(), "cache.rewarded.video", Boolean.class)); }
}
