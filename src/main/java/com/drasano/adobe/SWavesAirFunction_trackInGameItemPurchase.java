/*
 * Tracks an in-game item purchase from three string arguments: item name, keys and values. The
 * keys and values are paired into an attribute map.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

import java.util.HashMap;

public class SWavesAirFunction_trackInGameItemPurchase implements FREFunction {
	public static final String KEY = "trackInGameItemPurchase";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWavesAirContext ctx = (SWavesAirContext) context;
		// Defaults are an empty name and null lists. If reading fails partway, whatever was read
		// is kept and the purchase is still tracked, possibly with no attributes.
		String tag = ctx.getIdentifier(), itemName = "", attributeKeys = null, attributeValues = null;
		HashMap<String, String> attributes = new HashMap<String, String>();

		try {
			itemName = args[0].getAsString();
			attributeKeys = args[1].getAsString();
			attributeValues = args[2].getAsString();
		} catch (IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		// Keys and values arrive as parallel pipe-separated lists
		if (attributeKeys != null && attributeKeys.length() > 0
				&& attributeValues != null && attributeValues.length() > 0) {
			// The pipe is escaped because split takes a regular expression; trailing empty entries
			// are dropped.
			String[] keys = attributeKeys.split("\\|");
			String[] values = attributeValues.split("\\|");

			// Pairs by index up to the shorter list, e.g. keys "color|size" with values "red" give
			// {color=red}; a repeated key keeps its last value.
			for (int i = 0; i < keys.length && i < values.length; i++)
				attributes.put(keys[i], values[i]);
		}

		SWaves.sharedAPI().trackInGameItemPurchase(itemName, attributes);
		return null;
	}
}
