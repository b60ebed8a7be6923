/*
 * Hides the stored cross-sell button by setting it GONE on the UI thread; when no button has been
 * stored, nothing happens.
 */
package com.drasano.adobe;

import android.app.Activity;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SWavesAirFunction_hideCrossSellButton implements FREFunction {
	public static final String KEY = "hideCrossSellButton";

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		Activity activity = ctx.getActivity();

		if (SWavesAirContext.getXSellButton() != null) {
			activity.runOnUiThread(
				new Runnable() {
					public void run() {
						// Reads the static field again when the runnable runs, so it acts on
						// whatever button is stored at that moment.
						SWavesAirContext.getXSellButton().setVisibility(View.GONE);
					}
				}
			);
		}

		return null;
	}
}
