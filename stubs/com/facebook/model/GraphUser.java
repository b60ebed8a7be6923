package com.facebook.model;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.model.GraphUser: the signed-in user as the
 * "me" request answers it.
 */
public interface GraphUser {
	String getId();
}
