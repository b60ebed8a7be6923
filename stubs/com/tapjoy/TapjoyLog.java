// Stand-in for the Tapjoy SDK's logger (com.tapjoy.TapjoyLog): android.util.Log while enabled.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	private static boolean showLog = false;

	public static void enableLogging(boolean enable) {
		showLog = enable;
	}

	public static void i(String tag, String msg) {
		if (showLog) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
