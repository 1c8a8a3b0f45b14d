// Stand-in for the SponsorPay (Fyber) BrandEngage video activity: plays nothing; end(watched) closes it with the
// engagement status as its result.
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.content.Intent;

public class SPBrandEngageActivity extends Activity {
	public void end(boolean watched) {
		setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", watched ? "CLOSE_FINISHED" : "CLOSE_ABORTED"));
		finish();
	}
}
