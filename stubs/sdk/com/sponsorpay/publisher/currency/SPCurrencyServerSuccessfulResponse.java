// Stand-in for the SponsorPay (Fyber) currency-server answer: the coins earned since the last request.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
	private final double delta;
	private final String transactionId;

	public SPCurrencyServerSuccessfulResponse(double delta, String transactionId) {
		this.delta = delta;
		this.transactionId = transactionId;
	}

	public double getDeltaOfCoins() { return delta; }

	public String getLatestTransactionId() { return transactionId; }
}
