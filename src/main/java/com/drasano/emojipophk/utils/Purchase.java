/*
 * Parses a purchase from the store's JSON. The constructor throws JSONException only if the text
 * isn't a JSON object, because optString turns a missing productId, developerPayload or
 * purchaseToken into an empty string. The raw text is kept for toString.
 */
package com.drasano.emojipophk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of an in-app product, read from the store's purchase data (JSON).
 */
public class Purchase {

	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
