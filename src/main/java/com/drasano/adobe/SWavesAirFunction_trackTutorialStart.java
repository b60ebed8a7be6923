/*
 * Records that a tutorial started through the SWaves shared API; the arguments are ignored and
 * null is returned.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_trackTutorialStart implements FREFunction {
	public static final String KEY = "trackTutorialStart";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SWaves.sharedAPI().trackTutorialStart();

		return null;
	}
}
