/*
 * Forwards the ActionScript hideBannerAdView call to the shared SWaves API, reading no arguments
 * and returning null; showBannerAdView is its counterpart.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_hideBannerAdView implements FREFunction {
	public static final String KEY = "hideBannerAdView";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWaves.sharedAPI().hideBannerAdView();

		return null;
	}
}
