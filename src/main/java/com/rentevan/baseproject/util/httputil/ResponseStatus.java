package com.rentevan.baseproject.util.httputil;

/**
 * Class <code>ResponseStatus</code> holds the outcome of one post to a server: whether a reply
 * body arrived, the body itself and the error text of a failed call. The status stays false
 * until a body is received.
 */
public class ResponseStatus {
	private boolean mStatus;
	private String mResponse;
	private String mError;

	/**
	 * Set true once a reply body has arrived; URLChecker reads the body only when this is true.
	 */
	public void setStatus(boolean value) {
		mStatus = value;
	}

	public boolean getStatus() {
		return mStatus;
	}

	public void setResponse(String value) {
		mResponse = value;
	}

	public String getResponse() {
		return mResponse;
	}

	public void setError(String value) {
		mError = value;
	}
}
