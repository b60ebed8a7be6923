/*
 * Opens the offer wall through the SWaves shared API; takes no arguments and returns null.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_showOfferWall implements FREFunction {
	public static final String KEY = "showOfferWall";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWaves.sharedAPI().showOfferWall();

		return null;
	}
}
