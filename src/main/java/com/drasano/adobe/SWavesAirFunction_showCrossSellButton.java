/*
 * Shows a cross-sell button over the AIR activity. On the UI thread it first installs a shared
 * XSellPage listener that turns presented and dismissed events into status events for
 * ActionScript. It then turns the stored position string into FrameLayout parameters and saves
 * them on SWavesAirContext. A button already stored there is reused and made visible; otherwise a
 * new one is created and stored. The layout step runs before the parameters are read, so they
 * match the current position.
 */
package com.drasano.adobe;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOverlayListener;
import com.drasano.XSellButton;
import com.drasano.XSellPage;

public class SWavesAirFunction_showCrossSellButton implements FREFunction {
	public static final String KEY = "showCrossSellButton";
	/**
	 * Static, so the listener installed below reads the context from the most recent call when an
	 * event fires; each call overwrites it.
	 */
	private static SWavesAirContext ctx;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ctx = (SWavesAirContext) context;

		// Views may only be changed on the UI thread, so all work is posted there and call returns
		// null before the button appears.
		ctx.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				setCrossSellViewListener();
				postCrossSellButtonAtPosition();

				XSellButton xsb = SWavesAirContext.getXSellButton();
				String position = SWavesAirContext.getXSellButtonPosition();
				FrameLayout.LayoutParams layoutParams = SWavesAirContext
						.getXSellButtonLayoutParams();

				// Reuse needs both a stored button and parameters; if the position matched none of
				// the four names and none were stored earlier, a new button is created and stored
				// but not added here.
				if (xsb != null && layoutParams != null) {
					xsb.setOrientation(position);
					xsb.setLayoutParams(layoutParams);
					xsb.setVisibility(android.view.View.VISIBLE);
				} else {
					xsb = new XSellButton(ctx.getActivity(), position);
					xsb.setBackgroundColor(Color.TRANSPARENT);
					SWavesAirContext.setXSellButton(xsb);

					if (layoutParams != null)
						ctx.getActivity().addContentView(xsb, layoutParams);
				}
			}
		});

		return null;
	}

	/**
	 * Maps the position to a corner gravity at wrap-content size, e.g. "bottomRight" gives
	 * RIGHT|BOTTOM; an unknown string leaves the earlier stored parameters in place.
	 */
	private void postCrossSellButtonAtPosition() {
		FrameLayout.LayoutParams layoutParams = null;
		String position = SWavesAirContext.getXSellButtonPosition();

		if (position.equals("topLeft"))
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
							| Gravity.TOP);
		else if (position.equals("topRight"))
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
							| Gravity.TOP);
		else if (position.equals("bottomLeft"))
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
							| Gravity.BOTTOM);
		else if (position.equals("bottomRight"))
			layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
							| Gravity.BOTTOM);

		if (layoutParams != null)
			SWavesAirContext.setXSellButtonLayoutParams(layoutParams);
	}

	/**
	 * Installs a listener only when none is set, so one set earlier, possibly by the cross-sell
	 * view function, is kept; onError is ignored.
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
