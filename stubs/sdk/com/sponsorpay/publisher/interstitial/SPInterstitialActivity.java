// Stand-in for the SponsorPay (Fyber) interstitial activity: shows nothing; end(reason) closes it with that reason as
// its result, as the user's click or close would.
package com.sponsorpay.publisher.interstitial;

import android.app.Activity;
import android.content.Intent;

public class SPInterstitialActivity extends Activity {
	public void end(SPInterstitialAdCloseReason reason) {
		setResult(RESULT_OK, new Intent().putExtra("AD_STATUS", reason));
		finish();
	}
}
