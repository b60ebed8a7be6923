package com.facebook;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.Response: a request's outcome; getError()
 * is null when it succeeded.
 */
public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
