// Stand-in for the SponsorPay (Fyber) interstitial mediation adapter base: records the events fired to Fyber, in order.
package com.sponsorpay.publisher.interstitial.mediation;

import android.app.Activity;
import android.content.Context;

import com.sponsorpay.mediation.SPMediationAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SPInterstitialMediationAdapter<V extends SPMediationAdapter> {
	protected V mAdapter;
	public final List<String> events = new ArrayList<>();

	public SPInterstitialMediationAdapter(V adapter) { mAdapter = adapter; }

	protected abstract boolean show(Activity activity);

	protected abstract void checkForAds(Context context);

	/**
	 * Each fire method only appends a string to events; the SDK's base class instead passes the
	 * event on to its interstitial listeners.
	 */
	protected void setAdAvailable() { events.add("available"); }

	protected void fireImpressionEvent() { events.add("impression"); }

	protected void fireClickEvent() { events.add("click"); }

	protected void fireCloseEvent() { events.add("close"); }

	protected void fireShowErrorEvent(String message) { events.add("show error: " + message); }

	protected void fireValidationErrorEvent(String message) { events.add("validation error: " + message); }

	public String getName() { return mAdapter.getName(); }
}
