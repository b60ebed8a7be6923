package com.drasano.emojipophk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of an in-app product (JSON): its id and its price, formatted by the store.
 */
public class SkuDetails {

	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// A missing field gives an empty string from optString; only JSON that fails to parse
		// throws.
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
