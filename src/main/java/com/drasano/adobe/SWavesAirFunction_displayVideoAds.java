/*
 * Starts video ads through the shared SWaves API and forwards the listener's three callbacks to
 * ActionScript as status events, VideoAdBeganCallback, VideoAdFinishedCallback and
 * VideoAdFailedCallback, each with an empty level. The context is final so the listener can
 * capture it; events are dispatched asynchronously, after this call has returned null.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWVideoAdListener;
import com.drasano.SWaves;

public class SWavesAirFunction_displayVideoAds implements FREFunction {
	public static final String KEY = "displayVideoAds";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		final SWavesAirContext context = (SWavesAirContext)ctx;

		SWaves.sharedAPI().displayVideoAds(new SWVideoAdListener() {
			@Override
			public void onFinished() {
				context.dispatchStatusEventAsync("VideoAdFinishedCallback", "");
			}

			@Override
			public void onBegan() {
				context.dispatchStatusEventAsync("VideoAdBeganCallback", "");
			}

			@Override
			public void onFailed() {
				context.dispatchStatusEventAsync("VideoAdFailedCallback", "");
			}
		});

		return null;
	}
}
