package com.facebook;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.FacebookRequestError: why a request failed.
 */
public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String toString() {
		return errorMessage;
	}
}
