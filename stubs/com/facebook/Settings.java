package com.facebook;

import android.content.Context;
import android.util.Log;

/*
 * Stand-in for the Facebook Android SDK 3 com.facebook.Settings: the install ping to Facebook is not
 * sent (no network); it is only logged.
 */
public final class Settings {

	public static void publishInstallAsync(Context context, String applicationId) {
		Log.d("FacebookSDK", "Install of " + context.getPackageName() + " for app "
				+ applicationId + " not published (stand-in)");
	}
}
