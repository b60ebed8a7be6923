// Stand-in for the Tapjoy points server behind com.tapjoy.TapjoyURLConnection: no network, a
// points ledger on this device (SharedPreferences, one balance per publisher_user_id).
// user_account answers the balance, points/spend takes tap_points off (or answers Success false
// with a Message when the balance is too low), points/award adds tap_points. Other URLs: null.
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.HashMap;

public class TapjoyURLConnection {
	static final String LEDGER_NAME = "tapjoy_ledger";
	static final String CURRENCY_NAME = "Points";

	public String connectToURL(String url, String params) {
		TapjoyLog.i("TapjoyURLConnection", "connectToURL " + url + params);
		HashMap<String, String> query = new HashMap<String, String>();
		try {
			for (String pair : params.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		String user = query.get("publisher_user_id");

		synchronized (TapjoyURLConnection.class) {
			SharedPreferences ledger = TapjoyConnectCore.context.getSharedPreferences(LEDGER_NAME, Context.MODE_PRIVATE);
			int balance = ledger.getInt(user, 0);

			if (url.contains("/user_account")) {
				return answer(balance);
			} else if (url.contains("/points/spend")) {
				int amount = Integer.parseInt(query.get("tap_points"));
				if (amount > balance) {
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TapjoyConnectReturnObject><Success>false</Success>"
							+ "<Message>Balance too low: " + balance + " " + CURRENCY_NAME + "</Message></TapjoyConnectReturnObject>";
				}
				balance -= amount;
			} else if (url.contains("/points/award")) {
				balance += Integer.parseInt(query.get("tap_points"));
			} else {
				return null;
			}
			ledger.edit().putInt(user, balance).commit();
			return answer(balance);
		}
	}

	private static String answer(int balance) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TapjoyConnectReturnObject><UserAccount><TapPoints>" + balance
				+ "</TapPoints><CurrencyName>" + CURRENCY_NAME + "</CurrencyName></UserAccount><Success>true</Success></TapjoyConnectReturnObject>";
	}
}
