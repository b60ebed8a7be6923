/*
 * Displays the cross-sell page on the UI thread with the listener held by XSellPage. The listener
 * is installed on the calling thread before the display is posted, so the display gets the
 * listener set here or one installed earlier.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOverlayListener;
import com.drasano.XSellPage;

public class SWavesAirFunction_showCrossSellView implements FREFunction {

	public static final String KEY = "showCrossSellView";
	/**
	 * Static; the listener reads it at event time, so events go to the context from the latest
	 * call.
	 */
	private static SWavesAirContext ctx;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ctx = (SWavesAirContext) context;

		setCrossSellViewListener();

		ctx.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				XSellPage.display(ctx.getActivity(), XSellPage.getListener());
			}
		});

		return null;
	}

	/**
	 * Keeps any listener already set, including one from the button function, whose events then
	 * use that class's own stored context.
	 */
	private void setCrossSellViewListener() {
		if (XSellPage.getListener() == null) {
			XSellPage.setListener((new SWOverlayListener() {
				@Override
				public void onFinished() {
					ctx.dispatchStatusEventAsync(
							"XSellViewPresentedCallback", "");
				}

				@Override
				public void onDismissed() {
					ctx.dispatchStatusEventAsync(
							"XSellViewDismissedCallback", "");
				}

				@Override
				public void onError(String message) {
				}
			}));
		}
	}
}
