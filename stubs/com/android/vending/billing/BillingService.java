// Stands in for Google Play's billing service (in-app billing v3, in-app products): no store here.
// The store's catalogue (product id = price) is catalogue.properties beside this class; the
// purchases it records live in memory. Buying answers unpaid (user cancelled) unless a test's own
// call to setPaid(true) sets paid; a bought product can be consumed once. It holds no key and
// signs no purchase: its answers carry no signature.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

public class BillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	static final String TAG = "BillingService";

	private static boolean paid = false;
	private static int orders = 0;
	// purchase token -> purchase data of the products bought and not consumed yet
	private static final LinkedHashMap<String, String> owned = new LinkedHashMap<String, String>();

	/** Only tests call this: whether the user pays for what they buy. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** The details (productId, price) of each of skus that the catalogue holds, as JSON. */
	public static List<String> getSkuDetails(List<String> skus) throws JSONException {
		Properties catalogue = new Properties();
		try {
			InputStream in = BillingService.class.getResourceAsStream("catalogue.properties");
			catalogue.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "No catalogue", e);
		}
		List<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (catalogue.getProperty(sku) != null) {
				// Details here hold only productId and price; Play's also give type, title and
				// description.
				details.add(new JSONObject().put("productId", sku)
						.put("price", catalogue.getProperty(sku)).toString());
			}
		}
		Log.d(TAG, "getSkuDetails " + skus + ": " + details.size() + " found");
		return details;
	}

	/** The intent of the store's purchase screen, which answers with the purchase. */
	public static Intent getBuyIntent(Context context, String sku, String developerPayload) {
		Intent i = new Intent(context, BuyActivity.class);
		i.putExtra("sku", sku);
		i.putExtra("developerPayload", developerPayload);
		return i;
	}

	/** Buys sku: the purchase data, or null when the user doesn't pay. */
	static String buy(String sku, String developerPayload) throws JSONException {
		Log.d(TAG, "buy " + sku + (paid ? ": paid" : ": not paid"));
		if (!paid) {
			return null;
		}
		orders++;
		String token = "token." + orders;
		// Purchase data here holds only these three fields; Play's also has orderId, packageName,
		// purchaseTime and purchaseState.
		String data = new JSONObject().put("productId", sku)
				.put("developerPayload", developerPayload)
				.put("purchaseToken", token).toString();
		owned.put(token, data);
		return data;
	}

	/** The data of the products bought and not consumed yet. */
	public static List<String> getPurchases() {
		return new ArrayList<String>(owned.values());
	}

	/** The signature of each of getPurchases(), in its order: none, as nothing is signed here. */
	public static List<String> getPurchaseSignatures() {
		return new ArrayList<String>(Collections.<String>nCopies(owned.size(), null));
	}

	public static int consumePurchase(String purchaseToken) {
		Log.d(TAG, "consume " + purchaseToken);
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
