/*
 * Manages a single Tapjoy display banner through static state shared by all callers. Each display
 * overload stores the parent activity, and possibly the listener, size and gravity, then runs init
 * on the UI thread. init either reshows the existing ad or adds a transparent full-screen
 * RelativeLayout overlay to the activity and requests one ad through a notifier. When the ad
 * arrives, the notifier scales it, sets update_display_ad, and posts mUpdateResults, which puts
 * the ad into the overlay and tells the listener. showAdBannerView and hideAdBannerView toggle the
 * view's visibility and the flag, and work only after an ad has arrived.
 */
package com.drasano;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.tapjoy.TapjoyLog;

public class XSellBannerAds {

    /**
     * Gates updateResultsInUi. It is set true when an ad arrives or is shown, and false when it is
     * hidden, so a posted update after a hide adds nothing.
     */
    private static boolean                          update_display_ad       = false;
    private static View                             adView                  = null;
    private static RelativeLayout                   relativeLayout          = null;
    /**
     * Created in init, which runs on the UI thread, so everything posted to it also runs there.
     */
    private static Handler                          mHandler                = null;
    private static Activity                         parent                  = null;

    /**
     * Not cleared by the overloads that omit it, so a display call without a listener keeps the
     * last one given.
     */
    private static SWBannerAdListener               listener                = null;
    /**
     * Keeps its last value across calls; a display call with a null or unrecognised size reuses
     * it.
     */
    private static String                           dimensions              = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50;
    /**
     * A RelativeLayout rule constant, added to the ad's params to pin it to the top or bottom of
     * the overlay.
     */
    private static int                              gravity                 = RelativeLayout.ALIGN_PARENT_TOP;
    private static TapjoyDisplayAdNotifier          _TapjoyDisplayAdNotifier= null;

    private static void init () {

        // Once an ad view exists in this activity, later calls only reshow it rather than request
        // another one; another activity gets its own overlay and ad.
        if (adView != null && relativeLayout.getContext() == parent) {
            showAdBannerView();
        } else {
            // Clearing the old view here stops a banner from another activity from being added to
            // this activity's new overlay.
            adView = null;
            mHandler = new Handler();
            // Handed to TapjoyConnect; a non-null message clears the overlay and a null one reruns
            // the UI update.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage (Message msg) {
                    if (msg != null)    post(removeBannerAd);
                    else                post(mUpdateResults);
                }
            };
            TapjoyConnect.setHandler(handler);

            _TapjoyDisplayAdNotifier = new TapjoyDisplayAdNotifier(){
                // The returned view's own layout params supply the native ad size, used below to
                // keep its aspect ratio.
                public void getDisplayAdResponse (View view) {
                    adView = view;
                    int ad_width = adView.getLayoutParams().width;
                    int ad_height = adView.getLayoutParams().height;
                    SWaves.log(XSellBannerAds.class.getName(), "adView dimensions: " + ad_width + "x" + ad_height);

                    // The width is taken from the requested size, then capped by the ad's width
                    // and the overlay's measured width. For example, a 640x100 ad in a
                    // 480-pixel-wide overlay gets width 480 and height 480*100/640 = 75, with
                    // integer division truncating. ad_width is the divisor, so it must be
                    // non-zero.
                    int desired_width = 320;
                    if (dimensions.equals(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50))            desired_width = 320;
                    else if (dimensions.equals(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100))      desired_width = 640;
                    else if (dimensions.equals(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90))       desired_width = 768;
                    if (desired_width > ad_width) desired_width = ad_width;
                    if (desired_width > relativeLayout.getMeasuredWidth()) desired_width = relativeLayout.getMeasuredWidth();

                    RelativeLayout.LayoutParams    layout       = new RelativeLayout.LayoutParams(desired_width, (desired_width * ad_height) / ad_width);
                    // Centred horizontally and aligned to the parent's top or bottom, according to
                    // gravity.
                    layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layout.addRule(gravity);

                    adView.setLayoutParams(layout);

                    SWaves.log(XSellBannerAds.class.getName(), "adLayout dimensions: " + relativeLayout.getMeasuredWidth() + "x" + relativeLayout.getMeasuredHeight());

                    // The flag must be set before posting, or updateResultsInUi would skip adding
                    // the view.
                    update_display_ad = true;
                    mHandler.post(mUpdateResults);
                }

                // The listener hears of the failure. adView was reset in init, so the posted
                // update adds nothing on a first request.
                public void getDisplayAdResponseFailed (String error) {
                    SWaves.log(XSellBannerAds.class.getName(), error);
                    if (listener != null) {
                        listener.onBannerAdFailed(error);
                    }
                    mHandler.post(mUpdateResults);
                }
            };

            // A new overlay is added over the activity's content on every fresh init; it fills the
            // parent and is transparent, so only the ad is visible.
            relativeLayout = new RelativeLayout(parent);
            RelativeLayout.LayoutParams fllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

            relativeLayout.setBackgroundColor(0x0);
            parent.addContentView(relativeLayout, fllp);
            TapjoyLog.enableLogging(SWaves.kSWLogging);

            // Auto refresh is turned off and the size is set before getDisplayAd, so exactly one
            // ad of the chosen size is requested.
            TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
            TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(dimensions);
            TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(_TapjoyDisplayAdNotifier);

            // Tracked only for a new request, not when an existing ad is reshown.
            SWaves.sharedAPI().trackAdBanner();
        }
    }

    /**
     * Leaves the listener, size and gravity as they were.
     */
    public static void display (Activity _parent) {
        parent = _parent;
        parent.runOnUiThread(new Runnable(){
            public void run() {
                init();
            }});
    }

    /**
     * Replaces the listener; size and gravity stay as they were.
     */
    public static void display (Activity _parent, SWBannerAdListener _listener) {
        parent = _parent;
        listener = _listener;
        parent.runOnUiThread(new Runnable(){
            public void run() {
                init();
            }});
    }

    /**
     * Size and gravity are set before init runs, so the first request already uses them.
     */
    public static void display (Activity _parent, String dimensions_, String gravity_, SWBannerAdListener _listener) {
        // Values outside the recognised constants, or null, leave the previous size and gravity in
        // place.
        parent = _parent;
        listener = _listener;

        if (dimensions_ != null) {
            if (dimensions_.equals(SWaves.kSWXSellAdBannerSize320X50))          dimensions = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50;
            else if (dimensions_.equals(SWaves.kSWXSellAdBannerSize640X100))    dimensions = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100;
            else if (dimensions_.equals(SWaves.kSWXSellAdBannerSize768X90))     dimensions = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90;
        }

        if (gravity_ != null) {
            if (gravity_.equals(SWaves.kSWXSellAdBannerGravityTop))             gravity = RelativeLayout.ALIGN_PARENT_TOP;
            else if (gravity_.equals(SWaves.kSWXSellAdBannerGravityBottom))     gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        parent.runOnUiThread(new Runnable(){
            public void run() {
                init();
            }});
    }

    public static void hideAdBannerView () {
        if (adView != null) {
            // The flag is cleared before the update is posted, so updateResultsInUi leaves the
            // overlay alone.
            update_display_ad = false;

            parent.runOnUiThread(new Runnable(){

                public void run() {
                    // GONE hides the ad but keeps it in the overlay, so showAdBannerView can bring
                    // it back without a new request.
                    adView.setVisibility(View.GONE);
                    mHandler.post(mUpdateResults);
                }});

        }
    }

    public static void showAdBannerView () {
        if (adView != null) {
            // Setting the flag lets the posted update re-attach the ad, even after removeBannerAd
            // has cleared the overlay.
            update_display_ad = true;

            parent.runOnUiThread(new Runnable(){
                public void run() {
                    adView.setVisibility(View.VISIBLE);
                    mHandler.post(mUpdateResults);
                }});

        }
    }

    /**
     * Does nothing until an ad exists and the flag is set. Removing all children first keeps only
     * one ad in the overlay. The listener's onBannerAdReceived fires on every re-attach, including
     * each showAdBannerView.
     */
    private static void updateResultsInUi () {
        if (update_display_ad && relativeLayout != null) {
            if (adView != null) {
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
                if (listener != null) {
                    listener.onBannerAdReceived();
                }
            }
        }
    }

    /**
     * One shared runnable, posted by the notifier, the handler, and show and hide.
     */
    static final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };

    /**
     * Clears the overlay but keeps the adView reference, so a later show can put the same ad back.
     */
    static final Runnable removeBannerAd = new Runnable() {
        public void run() {
            if (relativeLayout != null) relativeLayout.removeAllViews();
        }
    };

}
