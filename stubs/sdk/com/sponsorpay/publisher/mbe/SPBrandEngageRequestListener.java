// Stand-in for the SponsorPay (Fyber) BrandEngage request callbacks.
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
	void onSPBrandEngageOffersAvailable(Intent intent);
	void onSPBrandEngageOffersNotAvailable();
	void onSPBrandEngageError(String message);
}
