// Stand-in for the SponsorPay (Fyber) Flurry mediation adapter: its test-ads switch comes from the configuration.
package com.sponsorpay.mediation.flurry;

import com.sponsorpay.mediation.SPMediationAdapter;
import com.sponsorpay.mediation.SPMediationConfigurator;

public class FlurryMediationAdapter extends SPMediationAdapter {
	@Override
	public String getName() { return "FlurryAds"; }

	public boolean shouldEnabledTestAds() { return Boolean.TRUE.equals(SPMediationConfigurator.getConfiguration(getName(), "enable.test.ads", Boolean.class)); }
}
