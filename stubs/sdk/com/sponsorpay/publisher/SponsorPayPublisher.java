// Stand-in for the SponsorPay (Fyber) publisher API. No service: the network has a video or an interstitial only when a
// test's own call adds "video"/"interstitial" to `fills`; the currency server's delta is what a test put in `earned`
// since the last request. The intents point at the stand-in activities.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialActivity;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.publisher.ofw.SPOfferWallActivity;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SponsorPayPublisher {
	public enum UIStringIdentifier {MBE_REWARD_NOTIFICATION, VCS_COINS_NOTIFICATION}

	public static final Set<String> fills = new HashSet<>();
	public static double earned;
	public static final Map<UIStringIdentifier, String> uiStrings = new EnumMap<>(UIStringIdentifier.class);
	static boolean coinNotification;
	static int transactions;

	/**
	 * Only stores the flag; no notification is shown after a successful coin request, as the SDK
	 * does.
	 */
	public static void displayNotificationForSuccessfullCoinRequest(boolean show) { coinNotification = show; }

	public static void setCustomUIString(UIStringIdentifier id, String text) { uiStrings.put(id, text); }

	public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
		requestNewCoins(context, listener, null);
	}

	/**
	 * Answers the listener synchronously before returning, unlike the SDK, which queries the
	 * currency server in the background.
	 */
	public static synchronized void requestNewCoins(Context context, SPCurrencyServerListener listener, String placementId) {
		if (SponsorPay.getCurrentCredentials() == null) {
			listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse("SponsorPay was not started"));
			return;
		}
		double delta = earned;
		earned = 0;
		listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(delta, "tx" + ++transactions));
	}

	public static boolean getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener,
			SPCurrencyServerListener currencyListener) {
		if (SponsorPay.getCurrentCredentials() == null) return false;
		// The listener is called before this returns; the SDK answers later, after its offer
		// request.
		if (fills.contains("video")) listener.onSPBrandEngageOffersAvailable(new Intent(activity, SPBrandEngageActivity.class));
		else listener.onSPBrandEngageOffersNotAvailable();
		return true;
	}

	public static void getIntentForInterstitialActivity(Activity activity, SPInterstitialRequestListener listener) {
		if (SponsorPay.getCurrentCredentials() == null) listener.onSPInterstitialAdError("SponsorPay was not started");
		else if (fills.contains("interstitial")) listener.onSPInterstitialAdAvailable(new Intent(activity, SPInterstitialActivity.class));
		else listener.onSPInterstitialAdNotAvailable();
	}

	public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
		return new Intent(context, SPOfferWallActivity.class).putExtra("EXTRA_SHOULD_STAY_OPEN", shouldStayOpen);
	}
}
