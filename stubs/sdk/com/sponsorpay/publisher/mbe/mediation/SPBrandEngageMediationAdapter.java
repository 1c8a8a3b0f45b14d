// Stand-in for the SponsorPay (Fyber) rewarded-video mediation adapter base: records the events fired to Fyber, in order.
package com.sponsorpay.publisher.mbe.mediation;

import android.app.Activity;
import android.content.Context;

import com.sponsorpay.mediation.SPMediationAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SPBrandEngageMediationAdapter<V extends SPMediationAdapter> {
	protected V mAdapter;
	public final List<String> events = new ArrayList<>();

	public SPBrandEngageMediationAdapter(V adapter) { mAdapter = adapter; }

	public abstract void videosAvailable(Context context);

	public abstract void startVideo(Activity activity);

	/**
	 * Records only the enum name; the SDK's base class hands the result on to its validation
	 * listener.
	 */
	protected void sendValidationEvent(SPTPNVideoValidationResult result) { events.add(result.name()); }

	protected void notifyVideoStarted() { events.add("started"); }

	protected void notifyVideoError() { events.add("error"); }

	protected void notifyCloseEngagement() { events.add("close"); }

	protected void setVideoPlayed() { events.add("played"); }

	public String getName() { return mAdapter.getName(); }
}
