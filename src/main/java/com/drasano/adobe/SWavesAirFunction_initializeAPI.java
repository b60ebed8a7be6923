/*
 * Initializes the shared SWaves API with the AIR host activity and the first two ActionScript
 * arguments read as strings, in that order. Both conversions run while the call's arguments are
 * evaluated, so if either fails initializeAPI is not called; conversion errors and
 * IllegalStateException are logged under the context's identifier and swallowed, and null is
 * returned.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_initializeAPI implements FREFunction {
	public static final String KEY = "initializeAPI";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWavesAirContext context = (SWavesAirContext)ctx;
		String tag = context.getIdentifier();

		try {
			SWaves.sharedAPI().initializeAPI(context.getActivity(), args[0].getAsString(), args[1].getAsString());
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
