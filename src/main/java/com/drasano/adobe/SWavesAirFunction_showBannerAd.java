/*
 * Shows a banner of the API's fixed 320X50 size through the shared SWaves API, at the top or
 * bottom according to an integer from ActionScript, and relays the load result to ActionScript as
 * a status event.
 */
package com.drasano.adobe;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.drasano.SWBannerAdListener;
import com.drasano.SWaves;

public class SWavesAirFunction_showBannerAd implements FREFunction {
	public static final String KEY = "showBannerAd";
	/**
	 * Holds the tag from the latest call; it is only read within that call.
	 */
	private String tag;

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		final SWavesAirContext context = (SWavesAirContext)ctx;
		tag = context.getIdentifier();
		int adPosition = 0;

		try {
			adPosition = args[0].getAsInt();
		} catch(IllegalStateException e) {
			SWaves.log(tag, e);
		} catch (FRETypeMismatchException e) {
			SWaves.log(tag, e);
		} catch (FREInvalidObjectException e) {
			SWaves.log(tag, e);
		} catch (FREWrongThreadException e) {
			SWaves.log(tag, e);
		}

		// Only 1 selects the bottom; 0, any other value, or a failed conversion leaves adPosition
		// 0 and the banner at the top.
		String adBannerGravity = SWaves.kSWXSellAdBannerGravityTop;

		if (adPosition == 1) {
			adBannerGravity = SWaves.kSWXSellAdBannerGravityBottom;
		}

		// Success dispatches BannerAdSuccessCallback with an empty level; failure dispatches
		// BannerAdFailedCallback with the error message as its level.
		SWaves.sharedAPI().showAdBanner(SWaves.kSWXSellAdBannerSize320X50, adBannerGravity, new SWBannerAdListener() {
			@Override
			public void onBannerAdReceived() {
				context.dispatchStatusEventAsync("BannerAdSuccessCallback", "");
			}

			@Override
			public void onBannerAdFailed(String errorMessage) {
				context.dispatchStatusEventAsync("BannerAdFailedCallback", errorMessage);
			}
		});

		return null;
	}
}
