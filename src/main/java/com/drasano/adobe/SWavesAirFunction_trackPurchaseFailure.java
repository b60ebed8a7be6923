/*
 * Records a failed purchase through the SWaves shared API; the arguments are ignored and null is
 * returned.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_trackPurchaseFailure implements FREFunction {
	public static final String KEY = "trackPurchaseFailure";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWaves.sharedAPI().trackPurchaseFailure();

		return null;
	}
}
