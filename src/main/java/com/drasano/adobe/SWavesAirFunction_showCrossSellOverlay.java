/*
 * Asks the SWaves shared API to show the cross-sell overlay and relays its presented and dismissed
 * events to ActionScript as status events; errors are dropped and null is returned without
 * waiting.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOverlayListener;
import com.drasano.SWaves;

public class SWavesAirFunction_showCrossSellOverlay implements FREFunction {
	public static final String KEY = "showCrossSellOverlay";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Final so the anonymous listener can use it when events arrive later.
		final SWavesAirContext ctx = (SWavesAirContext) context;

		SWaves.sharedAPI().showCrossSellOverlay(new SWOverlayListener() {
			@Override
			public void onFinished() {
				ctx.dispatchStatusEventAsync("XSellOverlayPresentedCallback",
						"");
			}

			@Override
			public void onDismissed() {
				ctx.dispatchStatusEventAsync("XSellOverlayDismissedCallback",
						"");
			}

			@Override
			public void onError(String message) {
			}
		});

		return null;
	}
}
