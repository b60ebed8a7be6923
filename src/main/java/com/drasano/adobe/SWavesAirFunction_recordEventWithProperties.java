/*
 * Records an event whose properties come from ActionScript as three strings: the event name, a
 * '|'-separated key list and a matching '|'-separated value list. The lists are zipped into a map,
 * and the event is recorded even when reading the arguments fails part way, using whatever was
 * read before the failure.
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

public class SWavesAirFunction_recordEventWithProperties implements FREFunction {
	public static final String KEY = "recordEventWithProperties";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWavesAirContext context = (SWavesAirContext)ctx;
		String tag = context.getIdentifier();
		// Defaults when reading fails: an empty event name and null lists, which leave the map
		// empty.
		String event = "";
		String key = null;
		String value = null;
		HashMap<String, String> info = new HashMap<String, String>(); 

		try {
			event = args[0].getAsString();
			key = args[1].getAsString();
			value = args[2].getAsString();
		} catch(IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		// Keys and values arrive as parallel '|'-separated lists
		if (key != null && key.length() > 0 && value != null && value.length() > 0) {
			String[] keys = key.split("\\|");
			String[] values = value.split("\\|");

			// Pairs stop at the shorter list, so keys "a|b|c" with values "1|2" give {a=1, b=2}; a
			// repeated key keeps its last value.
			for (int i = 0; i < keys.length && i < values.length; i++) {
				info.put(keys[i], values[i]);
			}
		}

		SWaves.sharedAPI().recordEvent(event, info);

		return null;
	}
}
