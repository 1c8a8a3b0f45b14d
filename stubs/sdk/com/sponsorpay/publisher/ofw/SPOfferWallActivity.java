// Stand-in for the SponsorPay (Fyber) offer-wall activity: shows nothing; the back key closes it.
package com.sponsorpay.publisher.ofw;

import android.app.Activity;

public class SPOfferWallActivity extends Activity {
}
