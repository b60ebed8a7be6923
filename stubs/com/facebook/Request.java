package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.Request (Graph API; not rebuilt): the "me"
 * request answers the user signed in to the session, or an error when the session is not open.
 * The callback runs on the main thread, as the SDK delivers it.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * The SDK returns its RequestAsyncTask; this stub returns nothing.
	 */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		final String userId = session.isOpened() ? session.getUserId() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (userId == null) {
					callback.onCompleted(null, new Response(new FacebookRequestError(
							"Session provided to a Request in un-opened state.")));
					return;
				}
				callback.onCompleted(new GraphUser() {
					public String getId() {
						return userId;
					}
				}, new Response(null));
			}
		});
	}
}
