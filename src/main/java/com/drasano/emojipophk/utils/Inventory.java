package com.drasano.emojipophk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store told about the user's products: the details of the products queried and the
 * purchases owned and not consumed yet, by product id.
 */
public class Inventory {

	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The details of the product, or null if the store doesn't know it. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The purchase of the product, or null if it isn't owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		// Keyed by product id, so details for an id already present replace the earlier entry.
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		// Only one purchase is kept per product id; a later purchase of the same id overwrites the
		// earlier one.
		mPurchaseMap.put(p.getSku(), p);
	}
}
