// Stand-in for the AdColony video ad SDK (com.jirbo.adcolony.AdColony): no ad service here.
// It logs what it is asked; no video is ready unless a test calls setVideoReady(true).
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
	static final String TAG = "AdColony";

	static boolean videoReady = false;

	public static void configure(Activity activity, String appVersion, String appId, String... zoneIds) {
		Log.i(TAG, "configure " + appVersion + " " + appId + " " + Arrays.toString(zoneIds));
	}

	/** Test switch: makes one video ready to play. */
	public static void setVideoReady(boolean ready) {
		videoReady = ready;
	}
}
