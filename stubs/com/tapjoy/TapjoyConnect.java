// Stand-in for the Tapjoy SDK (com.tapjoy.TapjoyConnect): no ad service here. It logs what it is
// asked; banner requests get no fill, the offer wall opens TJCOffersWebView with no offers.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class TapjoyConnect {
	static final String TAG = "TapjoyConnect";

	private static TapjoyConnect tapjoyConnectInstance = null;

	/**
	 * Unlike the Tapjoy SDK, no connect request reaches Tapjoy's server; the ids are only stored.
	 */
	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		Log.i(TAG, "requestTapjoyConnect " + appID);
		TapjoyConnectCore.init(context, appID, secretKey);
		tapjoyConnectInstance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return tapjoyConnectInstance;
	}

	public static void setHandler(Handler handler) {
		Log.i(TAG, "setHandler " + handler);
	}

	/**
	 * Only logged; the Tapjoy SDK reports the action to its server.
	 */
	public void actionComplete(String actionID) {
		Log.i(TAG, "actionComplete " + actionID);
	}

	public void setUserID(String userID) {
		Log.i(TAG, "setUserID " + userID);
		TapjoyConnectCore.setUserID(userID);
	}

	public void showOffers() {
		Intent intent = new Intent(TapjoyConnectCore.context, TJCOffersWebView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("USER_ID", TapjoyConnectCore.getUserID());
		intent.putExtra("URL_PARAMS", TapjoyConnectCore.getURLParams());
		TapjoyConnectCore.context.startActivity(intent);
	}

	public void enableBannerAdAutoRefresh(boolean shouldAutoRefresh) {
		Log.i(TAG, "enableBannerAdAutoRefresh " + shouldAutoRefresh);
	}

	public void setBannerAdSize(String dimensions) {
		Log.i(TAG, "setBannerAdSize " + dimensions);
	}

	/** No fill: always answers getDisplayAdResponseFailed. */
	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		Log.i(TAG, "getDisplayAd: no ad");
		notifier.getDisplayAdResponseFailed("No ad to display.");
	}
}
