/*
 * Records a shop visit through the SWaves shared API; the arguments are ignored and null is
 * returned.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_trackShopVisit implements FREFunction {
	public static final String KEY = "trackShopVisit";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWaves.sharedAPI().trackShopVisit();

		return null;
	}
}
