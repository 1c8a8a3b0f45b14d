/*
 * Turns interstitial request callbacks into NMALib events for the last launched placement; an
 * available ad is started so its close reason returns through FyberManager.onActivityResult.
 */
package com.zenlelor.ads;

import android.content.Intent;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.ManagerType;
import com.zenlelor.ads.NMALib.NMAStatus;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;

class FyberInterstitialListener implements SPInterstitialRequestListener{

	@Override
	public void onSPInterstitialAdNotAvailable() {
		NMALib.onAdFailure(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_NO_FILL, ADType.INTERSTITIAL, "AdNotAvailable");
	}

	@Override
	public void onSPInterstitialAdError(String errorMessage) {
		NMALib.onAdFailure(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR, ADType.INTERSTITIAL, errorMessage);
	}

	@Override
	public void onSPInterstitialAdAvailable(Intent intent) {
		// REQUEST_CODE_INTERSTITIAL is the code onActivityResult matches to read the AD_STATUS
		// close reason.
		NMALib.getMainActivity().startActivityForResult(intent, FyberManager.REQUEST_CODE_INTERSTITIAL);
		NMALib.onAdDisplay(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, ADType.INTERSTITIAL);     
	}



}
