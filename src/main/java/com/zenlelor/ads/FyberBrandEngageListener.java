/*
 * Turns the SDK's rewarded-video request callbacks into NMALib events. An available offer is
 * started as an activity with REQUEST_CODE_REWARDED_VIDEO, so FyberManager.onActivityResult can
 * later report how it closed; no offers and errors become failures with NO_FILL and UNKNOWN_ERROR.
 */
package com.zenlelor.ads;

import android.content.Intent;
import android.util.Log;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.ManagerType;
import com.zenlelor.ads.NMALib.NMAStatus;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

class FyberBrandEngageListener implements SPBrandEngageRequestListener {


    
	@Override
    public void onSPBrandEngageOffersNotAvailable() {
    	Log.e("FyberManager","onSPBrandEngageOffersNotAvailable");
    	// Reports the last launched placement, as the other
    	// callbacks do.
    	NMALib.onAdFailure(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_NO_FILL, ADType.REWARDED_VIDEO, "No videos available");
    }

    @Override
    public void onSPBrandEngageOffersAvailable(Intent intent) {
    	Log.d("FyberManager","onSPBrandEngageOffersAvailable");
        // If the main activity or the intent is null, nothing is started and no event is reported,
        // neither display nor failure.
        if ( NMALib.getMainActivity() != null && intent != null ) {
            try {
            	NMALib.getMainActivity().startActivityForResult(intent, FyberManager.REQUEST_CODE_REWARDED_VIDEO);
            	// The display event is sent only after startActivityForResult returns normally; if
            	// starting throws, the catch reports INTERNAL_ERROR instead.
            	NMALib.onAdDisplay(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, ADType.REWARDED_VIDEO);
            } catch ( Exception exp ) {
            	NMALib.onAdFailure(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR, ADType.REWARDED_VIDEO, "Exception triggered when trying to show ad");
            }
        }
    }


	@Override
	public void onSPBrandEngageError(String errorMessage) {
    	Log.e("FyberManager","onSPBrandEngageError: " + errorMessage);
		// Uses the last launched placement like the not-available case.
		NMALib.onAdFailure(FyberManager.m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR, ADType.REWARDED_VIDEO, errorMessage);
	}    


}
