package com.facebook;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.SessionState: the states a Session passes
 * through, as GameActivity compares them.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
