/*
 * Forwards the coin balance in the first argument to SWaves tracking and returns null.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWaves;

public class SWavesAirFunction_trackCoinBalance implements FREFunction {
	public static final String KEY = "trackCoinBalance";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWavesAirContext ctx = (SWavesAirContext) context;
		String tag = ctx.getIdentifier();

		try {
			// Read as a double and narrowed to float, so precision beyond float is lost; if
			// reading fails, the exception is logged under the context identifier and no balance
			// is tracked.
			float coinBalance = (float) args[0].getAsDouble();
			SWaves.sharedAPI().trackCoinBalance(coinBalance);
		} catch (IllegalStateException e) {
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
