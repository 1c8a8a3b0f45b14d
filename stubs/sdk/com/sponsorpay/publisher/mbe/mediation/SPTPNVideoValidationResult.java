// Stand-in for the SponsorPay (Fyber) video validation results.
package com.sponsorpay.publisher.mbe.mediation;

public enum SPTPNVideoValidationResult {SPTPNValidationSuccess, SPTPNValidationNoVideoAvailable, SPTPNValidationError}
