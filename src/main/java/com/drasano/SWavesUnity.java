/*
 * Bridges a Unity game to the SWaves API: each public method takes plain arguments from Unity and
 * forwards them to SWaves.sharedAPI(). Key/value pairs arrive as two pipe-delimited strings and
 * are rebuilt into a HashMap before forwarding. SDK callbacks are relayed back with
 * UnityPlayer.UnitySendMessage to the game object "SWavesUnity", with one method name per event
 * and usually an empty payload. The cross-sell button state is static, so it is shared by every
 * instance. crossSellButtonAtPosition only records a corner, and showCrossSellButton applies it
 * later on the UI thread.
 */
package com.drasano;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public final class SWavesUnity {

    /**
     * Only ever holds one of four corner names; it is read when the button is shown, not when it
     * is set.
     */
    private static String xSellButtonPosition = "bottomRight";
    /**
     * Created on the first showCrossSellButton and reused afterwards, so the activity gets only
     * one button view.
     */
    private static XSellButton xSellButton;
    /**
     * Rebuilt from xSellButtonPosition on every showCrossSellButton.
     */
    private static FrameLayout.LayoutParams xSellButtonLayoutParams;

    /**
     * Unity's current activity is passed as the Android context the SDK needs.
     */
    public void initializeAPI (String appid, String secret) {
        SWaves.sharedAPI().initializeAPI(UnityPlayer.currentActivity, appid, secret);
    }

    // Game Begin
    public void trackGameStart () {
        SWaves.sharedAPI().trackGameStart();
    }

    // Game Time
    public void trackGameContinue () {
        SWaves.sharedAPI().trackGameContinue();
    }

    // Game Over
    public void trackGameEnd () {
        SWaves.sharedAPI().trackGameEnd();
    }

    // Tutorial Started
    public void trackTutorialStart () {
        SWaves.sharedAPI().trackTutorialStart();
    }

    // Tutorial Finished
    public void trackTutorialCompletion (String name) {
        SWaves.sharedAPI().trackTutorialCompletion(name);
    }

    // More Game Page Visited
    public void trackMoreGamePage () {
        SWaves.sharedAPI().trackMoreGamePage();
    }

    // In-Game Shop Visited
    public void trackShopVisit () {
        SWaves.sharedAPI().trackShopVisit();
    }

    // In-Game Item Purchased
    public void trackShopPurchase (String itemName, float value) {
        SWaves.sharedAPI().trackShopPurchase(itemName, value);
    }

    // In-Game Item Purchase Failed
    public void trackPurchaseFailure () {
        SWaves.sharedAPI().trackPurchaseFailure();
    }

    // In-Game Feed Used
    public void trackGameFeed (String feedName) {
        SWaves.sharedAPI().trackGameFeed(feedName);
    }

    // Updates Current Coin Balance
    public void trackCoinBalance (int balanceValue) {
        SWaves.sharedAPI().trackCoinBalance(balanceValue);
    }

    // Player reaches a Game Level
    public void trackGameLevel (String level) {
        SWaves.sharedAPI().trackGameLevel(level);
    }

    // Player purchases in-Game item with Coins
    public void trackInGameItemPurchase (String itemName, String itemParamaters, String values) {
        // The split argument is a regex, so the pipe is escaped. Trailing empty keys are dropped,
        // while the -1 limit keeps trailing empty values. For example, keys "a|b" with values "1|"
        // give a=1 and b="". There must be at least as many values as keys, or vals[i] throws
        // ArrayIndexOutOfBoundsException. Extra values are ignored, and a repeated key keeps its
        // last value.
        String[] keys = itemParamaters.split("\\|");
        String[] vals = values.split("\\|", -1);
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i=0; i< keys.length; i++) {
            params.put(keys[i], vals[i]);
        }
        SWaves.sharedAPI().trackInGameItemPurchase(itemName, params);
    }

    //record a custom event
    public void recordEvent(String eventName) {
        // A null property map means the event is recorded with no properties.
        SWaves.sharedAPI().recordEvent(eventName, null);
    }

    //record a custom event with properties
    public void recordEventWithProperties(String eventName, String params, String values) {
        // Same parsing as trackInGameItemPurchase: "x|y" with "1|2" gives {x=1, y=2}. There must
        // be at least as many values as keys.
        String[] keys = params.split("\\|");
        String[] vals = values.split("\\|", -1);
        HashMap<String, String> properties  = new HashMap<String,String>();
        for(int i=0;i<keys.length;i++){
            properties.put(keys[i], vals[i]);
        }
        SWaves.sharedAPI().recordEvent(eventName, properties);
    }

    //record an action
    public void completedAction(String actionID) {
        SWaves.sharedAPI().completedAction(actionID);
    }

    // Set Facebook ID
    public void setFBID (String fbid) {
        SWaves.sharedAPI().setFBID(fbid);
    }

    // Set SNUID
    public void setSNUID (String snuid) {
        SWaves.sharedAPI().setSNUID(snuid);
    }


    // Adjust Cross-Sell Button location
    public void crossSellButtonAtPosition (int corner) {
        // Corners 0 to 3 map to top-left, top-right, bottom-left and bottom-right. Any other
        // number leaves the previous corner unchanged. The change only shows on the next
        // showCrossSellButton.
        if (corner == 0) xSellButtonPosition = "topLeft";
        else if (corner == 1) xSellButtonPosition = "topRight";
        else if (corner == 2) xSellButtonPosition = "bottomLeft";
        else if (corner == 3) xSellButtonPosition = "bottomRight";
    }

    /**
     * Builds wrap-content FrameLayout params whose gravity pins the button to the chosen corner.
     * All four stored corner names are covered, so the params are non-null after this runs.
     */
    private void postCrossSellButtonAtPosition () {
        if (xSellButtonPosition.equals("topLeft")) xSellButtonLayoutParams  = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        else if (xSellButtonPosition.equals("topRight")) xSellButtonLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        else if (xSellButtonPosition.equals("bottomLeft")) xSellButtonLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        else if (xSellButtonPosition.equals("bottomRight")) xSellButtonLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
    }

    //  Shows cross sell button
    public void showCrossSellButton () {
        // Adding or changing views must run on the UI thread, so the whole sequence is posted
        // there. The listener is installed first, then the layout params are rebuilt, then the
        // button is created or updated.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                setCrossSellViewListener();
                postCrossSellButtonAtPosition();
                // The params are set just above, so in practice this branches on whether the
                // button exists yet. The first call creates and adds the view, and later calls
                // reuse it.
                if ((xSellButton == null) || (xSellButtonLayoutParams == null)) {
                    xSellButton = new XSellButton(UnityPlayer.currentActivity, xSellButtonPosition);
                    // Colour 0 is fully transparent ARGB, so only the button's own content shows.
                    xSellButton.setBackgroundColor(0);
                    // addContentView runs only here, which keeps repeated shows from stacking
                    // extra button views.
                    if (xSellButtonLayoutParams != null) {
                        UnityPlayer.currentActivity.addContentView(xSellButton, xSellButtonLayoutParams);
                    }
                } else {
                    // Moves the existing button to the current corner and makes it visible again
                    // after any hideCrossSellButton.
                    xSellButton.setOrientation(xSellButtonPosition);
                    xSellButton.setLayoutParams(xSellButtonLayoutParams);
                    xSellButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Hides cross sell button
    public void hideCrossSellButton () {
        // The null check runs on the calling thread, so hiding before any show does nothing. GONE
        // also frees the button's layout space.
        if (xSellButton != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    xSellButton.setVisibility(View.GONE);
                }
            });
        }
    }

    // Displays Video Ad
    public void displayVideoAds () {
        // Each video ad event becomes a Unity message with an empty payload.
        SWaves.sharedAPI().displayVideoAds(new SWVideoAdListener() {
            @Override
            public void onFinished() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "VideoAdFinished", "");
            }

            @Override
            public void onBegan() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "VideoAdBegan", "");
            }

            @Override
            public void onFailed() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "VideoAdFailed", "");
            }
        });
    }

    //  Sets CrossSellViewListener
    private void setCrossSellViewListener () {
        // Installs a listener only if XSellPage has none. If another listener is already set, it
        // is kept, and the XSellView messages below are not sent.
        if (XSellPage.getListener() == null) {
            XSellPage.setListener(new SWOverlayListener() {
                @Override
                public void onFinished() {
                    UnityPlayer.UnitySendMessage("SWavesUnity", "XSellViewPresented", "");
                }

                @Override
                public void onDismissed() {
                    UnityPlayer.UnitySendMessage("SWavesUnity", "XSellViewDismissed", "");
                }

                // Errors are not forwarded to Unity.
                @Override
                public void onError(String s) {

                }
            });
        }
    }

    //  Shows cross sell view
    public void showCrossSellView () {
        // The listener is set on the calling thread, before the display is posted, so
        // XSellPage.getListener() returns it when the page opens.
        setCrossSellViewListener();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                XSellPage.display(UnityPlayer.currentActivity, XSellPage.getListener());
            }
        });
    }

    //  Shows cross sell overlay
    public void showCrossSellOverlay () {
        // A new listener is passed on every call, so overlay messages do not depend on XSellPage's
        // shared listener.
        SWaves.sharedAPI().showCrossSellOverlay(new SWOverlayListener() {

            @Override
            public void onFinished() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "XSellOverlayPresented", "");
            }

            @Override
            public void onDismissed() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "XSellOverlayDismissed", "");
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    //  Shows offerwall
    public void showOfferWall () {
        // The generic begin and finish events are sent to Unity as presented and dismissed. Errors
        // are dropped.
        SWaves.sharedAPI().showOfferWall(new SWGenericListener() {
            @Override
            public void onBegan() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "OfferWallPresented", "");
            }

            @Override
            public void onFinished() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "OfferWallDismissed", "");
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    //  Gets current Offer Wall point
    public void getOfferWallPoint () {
        // The amount is sent as a decimal string, e.g. 25 becomes "25". The currency name and the
        // error texts are not passed on.
        SWaves.sharedAPI().getOfferWallPoint(new SWOfferWallPointResponseListener() {
            @Override
            public void onReceive (String currencyName, int points) {
                UnityPlayer.UnitySendMessage("SWavesUnity", "CurrentOfferWallPoint", ""+points);
            }

            @Override
            public void onError (String error, String detailedError) {
                UnityPlayer.UnitySendMessage("SWavesUnity", "OfferWallPointError", "");
            }
        });
    }

    //  Spends offer wall point
    public void spendOfferWallPoint (int points) {
        // The callback's points parameter shadows the method argument, so Unity receives the
        // amount the SDK reports, not the amount requested.
        SWaves.sharedAPI().spendOfferWallPoint(points, new SWOfferWallPointResponseListener() {
            @Override
            public void onReceive (String currencyName, int points) {
                UnityPlayer.UnitySendMessage("SWavesUnity", "CurrentOfferWallPoint", ""+points);
            }

            @Override
            public void onError (String error, String detailedError) {
                UnityPlayer.UnitySendMessage("SWavesUnity", "OfferWallPointError", "");
            }
        });
    }

    //  Shows ad banner at top or bottom of the screen
    public void showBannerAd (int position) {
        // Position 1 places the banner at the bottom; any other value, including 0, places it at
        // the top.
        String gravityAt = SWaves.kSWXSellAdBannerGravityTop;
        if (position == 1) gravityAt = SWaves.kSWXSellAdBannerGravityBottom;

        // The banner size is always the 320x50 constant here.
        SWaves.sharedAPI().showAdBanner(SWaves.kSWXSellAdBannerSize320X50, gravityAt, new SWBannerAdListener() {
            @Override
            public void onBannerAdReceived() {
                UnityPlayer.UnitySendMessage("SWavesUnity", "BannerAdSuccess", "");
            }

            @Override
            public void onBannerAdFailed(String s) {
                // Unlike the other failure messages, this one carries the SDK's error text as its
                // payload.
                UnityPlayer.UnitySendMessage("SWavesUnity", "BannerAdFailed", s);
            }
        });
    }
    /**
     * Reshows a banner that was already requested.
     */
    public void showBannerAdView () {
        SWaves.sharedAPI().showBannerAdView();
    }

    /**
     * Hides the banner without discarding it.
     */
    public void hideBannerAdView () {
        SWaves.sharedAPI().hideBannerAdView();
    }

}
