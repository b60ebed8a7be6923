/*
 * Forwards the ActionScript showBannerAdView call to the shared SWaves API, reading no arguments
 * and returning null; hideBannerAdView is its counterpart.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWaves;

public class SWavesAirFunction_showBannerAdView implements FREFunction {
	public static final String KEY = "showBannerAdView";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		SWaves.sharedAPI().showBannerAdView();

		return null;
	}
}
