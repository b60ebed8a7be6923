package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.Session (sign-in service; not rebuilt).
 * There is no login screen and no network: sign-in is refused (CLOSED_LOGIN_FAILED) unless a
 * test's own call to signInForTest(userId) has signed a user in. A signed-in session grants the
 * permissions it is asked for. State changes reach the callbacks on the main thread, as the SDK
 * delivers them.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private static String signedInUserId;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String userId;
	private String accessToken;

	/**
	 * Test-only: from now on sign-in accepts this user (null: sign-in is refused again). The active
	 * session is dropped, as on a device that never signed in.
	 */
	public static void signInForTest(String userId) {
		signedInUserId = userId;
		activeSession = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		// allowLoginUI is ignored; the SDK returns null unopened when it is false and no token is
		// cached.
		Session session = new Session();
		session.callbacks.add(callback);
		activeSession = session;
		session.setState(SessionState.OPENING, null);
		if (signedInUserId != null) {
			session.userId = signedInUserId;
			session.accessToken = UUID.randomUUID().toString();
			session.setState(SessionState.OPENED, null);
		} else {
			session.setState(SessionState.CLOSED_LOGIN_FAILED,
					new Exception("Log in attempt was refused"));
		}
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		close();
	}

	public void close() {
		if (isOpened()) {
			setState(SessionState.CLOSED, null);
		}
	}

	/** No login screen is ever started here, so no activity result is the session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	String getUserId() {
		return userId;
	}

	/**
	 * Grants in any state here; the SDK throws UnsupportedOperationException unless the session is
	 * open.
	 */
	private void requestNewPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
