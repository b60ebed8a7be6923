package com.drasano.emojipophk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shop's in-app products: for each item type ("reveal", "skip", "remove") the Play product
 * ids in the order the shop lists them, and the amount each pack adds. A type has at most 5 packs
 * (the shop has 5 rows); "remove" has fewer, so the free item row has a place.
 */
public class IAPHelper {

	// The app's licence key from the Play console, to verify purchases with. None is set here.
	public static final String IAP_BASE64_ENCODED_PUBLIC_KEY = "";

	// type, product id, amount
	private static final Object[][] PACKS = {
		{ "reveal", "reveal_10", 10 },
		{ "reveal", "reveal_30", 30 },
		{ "reveal", "reveal_70", 70 },
		{ "reveal", "reveal_150", 150 },
		{ "reveal", "reveal_400", 400 },
		{ "skip", "skip_3", 3 },
		{ "skip", "skip_10", 10 },
		{ "skip", "skip_25", 25 },
		{ "skip", "skip_60", 60 },
		{ "skip", "skip_150", 150 },
		{ "remove", "remove_10", 10 },
		{ "remove", "remove_30", 30 },
		{ "remove", "remove_70", 70 },
		{ "remove", "remove_150", 150 }
	};

	// All product ids, for the inventory query.
	public static final List<String> ITEM_LIST = new ArrayList<String>();

	static {
		// Built once from PACKS in table order, so the inventory query covers every pack of every
		// type.
		for (Object[] pack : PACKS) {
			ITEM_LIST.add((String) pack[1]);
		}
	}

	/**
	 * The type's product ids in shop order. An unknown type gives an empty list.
	 */
	public static List<String> getList(String type) {
		List<String> list = new ArrayList<String>();
		for (Object[] pack : PACKS) {
			if (pack[0].equals(type)) {
				list.add((String) pack[1]);
			}
		}
		return list;
	}

	/**
	 * Maps product id to amount, e.g. "skip_10" gives 10. A HashMap has no order, so use getList
	 * for the shop order.
	 */
	public static HashMap<String, Integer> getMap(String type) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (Object[] pack : PACKS) {
			if (pack[0].equals(type)) {
				map.put((String) pack[1], (Integer) pack[2]);
			}
		}
		return map;
	}
}
