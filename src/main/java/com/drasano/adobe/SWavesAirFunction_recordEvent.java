/*
 * Records a named event with no properties: the first argument, read as a string, goes to the
 * shared API with null for the property map. A failed conversion skips the recording; it and
 * IllegalStateException are logged under the context's identifier. recordEventWithProperties is
 * the variant that builds a map.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_recordEvent implements FREFunction {
	public static final String KEY = "recordEvent";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWavesAirContext context = (SWavesAirContext)ctx;
		String tag = context.getIdentifier();

		try {
			SWaves.sharedAPI().recordEvent(args[0].getAsString(), null);
		} catch(IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		return null;
	}
}
