// Stand-in for the SponsorPay (Fyber) mediation adapter base: a network adapter known by its name.
package com.sponsorpay.mediation;

public abstract class SPMediationAdapter {
	public abstract String getName();
}
