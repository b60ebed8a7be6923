/*
 * Spends the number of offer-wall points given as an integer in the first argument, then sends the
 * new total back to ActionScript as a status event with the number as text.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;

public class SWavesAirFunction_spendOfferWallPoint implements FREFunction {
	public static final String KEY = "spendOfferWallPoint";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final SWavesAirContext ctx = (SWavesAirContext) context;
		String tag = ctx.getIdentifier();
		// Stays 0 when reading the argument fails; the exception is only logged and the spend
		// request is still sent with 0.
		int value = 0;

		try {
			value = args[0].getAsInt();
		} catch (IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		SWaves.sharedAPI().spendOfferWallPoint(value,
				new SWOfferWallPointResponseListener() {
					@Override
					public void onReceive(String currencyType, int totalPoint) {
						// A total of 150 arrives as the string "150"; failures reach onError below
						// and send nothing back.
						ctx.dispatchStatusEventAsync(
								"CurrentOfferWallPointCallback",
								Integer.toString(totalPoint));
					}

					@Override
					public void onError(String message, String detailedError) {
					}
				});

		return null;
	}
}
