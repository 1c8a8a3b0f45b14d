package com.zenlelor.iap.Google_v3;

/**
 * Exception thrown when something went wrong with in-app billing. Will just
 * wrap a IABResult
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		// The result's message becomes the exception message, so getMessage() matches the wrapped
		// IabResult; cause may be null.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/**
	 * @return IABResult
	 */
	public IabResult getResult() {
		return mResult;
	}
}
