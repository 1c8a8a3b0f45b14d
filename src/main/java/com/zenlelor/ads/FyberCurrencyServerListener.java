/*
 * Forwards currency-server results to NMALib.onRewardReceived, tagged with
 * FyberManager.isTokensRequestForOfferWall so the receiver can tell offer-wall coins from
 * rewarded-video coins. That flag is set in FyberManager.onActivityResult while the delayed coin
 * request is still pending.
 */
package com.zenlelor.ads;

import android.util.Log;

import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;

class FyberCurrencyServerListener implements SPCurrencyServerListener{

    @Override
    public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
    	Log.e("FyberManager","Fyber: onSPCurrencyServerError with error " + response.getErrorMessage());
        // A server error is passed on as a reward of 0.0, so the receiver gets a callback on
        // failure as well as on success.
        NMALib.onRewardReceived(0.0, FyberManager.isTokensRequestForOfferWall);
    }

    @Override
    public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
    	Log.d("FyberManager","Fyber: onSPCurrencyDeltaReceived " + response.getDeltaOfCoins() + " with transaction id " + response.getLatestTransactionId());
    	NMALib.onRewardReceived(response.getDeltaOfCoins(), FyberManager.isTokensRequestForOfferWall);
    }

 
}
