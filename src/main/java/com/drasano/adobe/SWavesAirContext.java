/*
 * Serves as the native context the AIR runtime talks to: it hands the runtime a table from
 * ActionScript-visible function names to handler objects, and holds the cross-sell button state
 * that the show, hide and position handlers share. Handlers cast the runtime's context to this
 * class to read its identifier as a log tag and to read or write that state. Because the button,
 * its position and its layout params are static, they outlive any one context instance and every
 * handler sees the same values.
 */
package com.drasano.adobe;

import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.drasano.SWaves;
import com.drasano.XSellButton;

import java.util.HashMap;
import java.util.Map;

public class SWavesAirContext extends FREContext {
	private static final String CTX_NAME = SWavesAirContext.class.getName();
	/**
	 * Returned by getIdentifier; handlers use it as their log tag.
	 */
	private String tag = SWavesAirContext.class.getName();
	/**
	 * Null until a button is stored; the hide handler checks for null before touching it.
	 */
	private static XSellButton xSellButton;
	/**
	 * One of topLeft, topRight, bottomLeft or bottomRight; crossSellButtonAtPosition maps 0 to 3
	 * onto these, and bottomRight holds until it is called with one of those values.
	 */
	private static String xSellButtonPosition = "bottomRight";
	/**
	 * Null until a caller stores layout params.
	 */
	private static FrameLayout.LayoutParams xSellButtonLayoutParams;


	/**
	 * Only logs its creation; all shared state is static rather than per instance.
	 */
	public SWavesAirContext(String extName) {
		super();

		SWaves.log(tag, "Instantiate >> " + CTX_NAME);
	}

	@Override
	public Map<String, FREFunction> getFunctions(){
		// Keys must match the names the ActionScript side calls; each comes from its handler's KEY
		// constant.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// Each call builds a new map with new handler objects. A KEY shared by two handlers would
		// leave only the later one, since HashMap.put replaces the earlier entry.
		functionMap.put(SWavesAirFunction_completedAction.KEY, new SWavesAirFunction_completedAction());
		functionMap.put(SWavesAirFunction_crossSellButtonAtPosition.KEY, new SWavesAirFunction_crossSellButtonAtPosition());
		functionMap.put(SWavesAirFunction_displayVideoAds.KEY, new SWavesAirFunction_displayVideoAds());
		functionMap.put(SWavesAirFunction_getOfferWallPoint.KEY, new SWavesAirFunction_getOfferWallPoint());

		functionMap.put(SWavesAirFunction_hideBannerAdView.KEY, new SWavesAirFunction_hideBannerAdView());
		functionMap.put(SWavesAirFunction_hideCrossSellButton.KEY, new SWavesAirFunction_hideCrossSellButton());
		functionMap.put(SWavesAirFunction_initializeAPI.KEY, new SWavesAirFunction_initializeAPI());
		functionMap.put(SWavesAirFunction_recordEvent.KEY, new SWavesAirFunction_recordEvent());
		functionMap.put(SWavesAirFunction_recordEventWithProperties.KEY, new SWavesAirFunction_recordEventWithProperties());

		functionMap.put(SWavesAirFunction_showBannerAd.KEY, new SWavesAirFunction_showBannerAd());
		functionMap.put(SWavesAirFunction_showBannerAdView.KEY, new SWavesAirFunction_showBannerAdView());
		functionMap.put(SWavesAirFunction_showCrossSellButton.KEY, new SWavesAirFunction_showCrossSellButton());
		functionMap.put(SWavesAirFunction_showCrossSellOverlay.KEY, new SWavesAirFunction_showCrossSellOverlay());
		functionMap.put(SWavesAirFunction_showCrossSellView.KEY, new SWavesAirFunction_showCrossSellView());

		functionMap.put(SWavesAirFunction_showOfferWall.KEY, new SWavesAirFunction_showOfferWall());
		functionMap.put(SWavesAirFunction_spendOfferWallPoint.KEY, new SWavesAirFunction_spendOfferWallPoint());

		functionMap.put(SWavesAirFunction_trackCoinBalance.KEY, new SWavesAirFunction_trackCoinBalance());
		functionMap.put(SWavesAirFunction_trackGameContinue.KEY, new SWavesAirFunction_trackGameContinue());
		functionMap.put(SWavesAirFunction_trackGameEnd.KEY, new SWavesAirFunction_trackGameEnd());
		functionMap.put(SWavesAirFunction_trackGameFeed.KEY, new SWavesAirFunction_trackGameFeed());
		functionMap.put(SWavesAirFunction_trackGameLevel.KEY, new SWavesAirFunction_trackGameLevel());
		functionMap.put(SWavesAirFunction_trackGameStart.KEY, new SWavesAirFunction_trackGameStart());
		functionMap.put(SWavesAirFunction_trackInGameItemPurchase.KEY, new SWavesAirFunction_trackInGameItemPurchase());
		functionMap.put(SWavesAirFunction_trackMoreGamePage.KEY, new SWavesAirFunction_trackMoreGamePage());
		functionMap.put(SWavesAirFunction_trackPurchaseFailure.KEY, new SWavesAirFunction_trackPurchaseFailure());
		functionMap.put(SWavesAirFunction_trackShopPurchase.KEY, new SWavesAirFunction_trackShopPurchase());
		functionMap.put(SWavesAirFunction_trackShopVisit.KEY, new SWavesAirFunction_trackShopVisit());
		functionMap.put(SWavesAirFunction_trackTutorialCompletion.KEY, new SWavesAirFunction_trackTutorialCompletion());
		functionMap.put(SWavesAirFunction_trackTutorialStart.KEY, new SWavesAirFunction_trackTutorialStart());

		return functionMap;
	}

	/**
	 * Nothing is released here; the static button state is kept.
	 */
	public void dispose() {

	}

	public String getIdentifier() {
		return tag;
	}

	public static XSellButton getXSellButton() {
		return xSellButton;
	}

	public static void setXSellButton(XSellButton xs) {
		xSellButton = xs;
	}

	public static String getXSellButtonPosition() {
		return xSellButtonPosition;
	}

	/**
	 * Stores the string as given, without checking it is one of the four corner names.
	 */
	public static void setXSellButtonPosition(String position) {
		xSellButtonPosition = position;
	}

	public static FrameLayout.LayoutParams getXSellButtonLayoutParams() {
		return xSellButtonLayoutParams;
	}

	public static void setXSellButtonLayoutParams(FrameLayout.LayoutParams xSellButtonLayoutParams) {
		SWavesAirContext.xSellButtonLayoutParams = xSellButtonLayoutParams;
	}
}
