// Stand-in for the Tapjoy SDK's core (com.tapjoy.TapjoyConnectCore): the app and user ids that the
// points requests carry, the award verifier, and the last known points total kept on the device.
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;

import org.OpenUDID.OpenUDID_manager;

import java.security.MessageDigest;

public class TapjoyConnectCore {
	static final String PREFS_NAME = "tapjoy_prefs";
	static final String PREF_LAST_TAP_POINTS = "last_tap_points";

	static Context context = null;
	private static String appID = null;
	private static String secretKey = null;
	private static String userID = null;

	static void init(Context ctx, String _appID, String _secretKey) {
		context = ctx.getApplicationContext();
		appID = _appID;
		secretKey = _secretKey;
		OpenUDID_manager.sync(ctx);
		if (userID == null) userID = OpenUDID_manager.getOpenUDID();
	}

	static void setUserID(String id) {
		userID = id;
	}

	public static String getUserID() {
		return userID;
	}

	public static String getURLParams() {
		return "app_id=" + appID + "&udid=" + OpenUDID_manager.getOpenUDID();
	}

	/** -9999 until a total has been saved. */
	public static int getLocalTapPointsTotal() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_LAST_TAP_POINTS, -9999);
	}

	public static void saveTapPointsTotal(int total) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREF_LAST_TAP_POINTS, total);
		editor.commit();
	}

	/** Signs an award with the app's secret over its time, amount and guid. */
	public static String getAwardPointsVerifier(long time, int amount, String guid) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					(appID + ":" + userID + ":" + time + ":" + secretKey + ":" + amount + ":" + guid).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
