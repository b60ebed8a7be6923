/*
 * Asks the shared API for the offer-wall balance and reports it as a CurrentOfferWallPointCallback
 * status event whose level is the balance in decimal, e.g. 250 becomes "250"; the currency name is
 * dropped.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;

public class SWavesAirFunction_getOfferWallPoint implements FREFunction {
	public static final String KEY = "getOfferWallPoint";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		final SWavesAirContext context = (SWavesAirContext)ctx;

		SWaves.sharedAPI().getOfferWallPoint(new SWOfferWallPointResponseListener() {
			@Override
			public void onReceive(String currency, int balance) {
				context.dispatchStatusEventAsync("CurrentOfferWallPointCallback", Integer.toString(balance));
			}

			@Override
			public void onError(String message, String xml) {
				return;
			}
		});

		return null;
	}
}
