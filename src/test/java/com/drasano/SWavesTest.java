/*
 * Runs the SWaves API in Robolectric with every AsyncTask captured instead of run, so the tests
 * read the tracking URLs it would request rather than sending them. The tests check log lines of
 * the ad and analytics SDKs, recompute request signatures from the queued URLs, drive the
 * offer-wall point balance through listeners, and follow started intents into the cross-sell web
 * screens.
 */
package com.drasano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jirbo.adcolony.AdColony;
import com.tapjoy.TJCOffersWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SWavesTest {
	/**
	 * Each AsyncTask future handed to the executor lands here and never runs.
	 */
	private final List<Runnable> queued = new ArrayList<Runnable>();
	private Activity activity;
	private SWaves sw;

	@Before
	public void setUp() {
		// Installed before initializeAPI so the Activated request it queues is captured.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sw = SWaves.sharedAPI();
		sw.initializeAPI(activity, "app1", "sec1");
	}

	/** URLs handed to the URLConnectionTasks queued so far. */
	private List<String> urls() {
		List<String> urls = new ArrayList<String>();
		for (Runnable future : queued) {
			// this$0 is the AsyncTask enclosing the future; its mWorker holds the params given to
			// execute, and the first of them is the URL.
			Object task = ReflectionHelpers.getField(future, "this$0");
			Object worker = ReflectionHelpers.getField(task, "mWorker");
			urls.add(((String[]) ReflectionHelpers.getField(worker, "mParams"))[0]);
		}
		return urls;
	}

	private String lastUrl(String part) {
		String found = null;
		// Later matches overwrite earlier ones, so the most recent request wins; the result is
		// null when nothing matches.
		for (String u : urls()) if (u.contains(part)) found = u;
		return found;
	}

	private static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		// Each message ends in a newline, so a contains check on two joined lines proves they were
		// logged back to back.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void initializeAPI_readsConfigStartsServicesAndSendsSignedActivated() {
		// The session start must be followed directly by the Activated event.
		assertTrue(logs("FlurryAgent").contains("onStartSession FLURRY-LOCAL\nlogEvent Activated\n"));
		assertTrue(logs("TapjoyConnect").contains("requestTapjoyConnect tapjoy-local-app"));
		assertTrue(logs("AdColony").contains("configure 1.0 adcolony-local-app [adcolony-local-zone]"));

		String gudid = sw.getUniqueID();
		Uri url = Uri.parse(lastUrl("_v=Activated"));
		// Only the path is compared here; the query is checked field by field.
		assertEquals("https://evt-trk.tracker.example/mobile/ep.php", url.buildUpon().clearQuery().toString());
		assertEquals("app1", url.getQueryParameter("_a"));
		assertEquals(gudid, url.getQueryParameter("_u"));
		String ts = url.getQueryParameter("_ts");
		// The timestamp is taken from the URL itself, so the signature can be recomputed without
		// knowing when the request was built.
		assertEquals(Utils.sha1(Utils.md5("sec1app1" + gudid + "Activated" + ts + "sec1")), url.getQueryParameter("_s"));
	}

	/** A value of a counted-access style URL, whose values buildQuery encoded before URI quoted them again. */
	private static String raw(Uri url, String name) {
		return Uri.decode(url.getQueryParameter(name));
	}

	@Test
	public void recordEventAndTrackCalls_queueSignedUrls() {
		HashMap<String, String> props = new HashMap<String, String>();
		// A space in the value shows how properties are encoded.
		props.put("Level", "2 b");
		sw.recordEvent("Level Up", props);
		assertTrue(logs("FlurryAgent").contains("logEvent Level Up {Level=2 b}"));
		String event = lastUrl("_v=Level+Up");
		// Properties come after the fixed query fields, and the space is sent as a plus.
		assertTrue(event, event.endsWith("&Level=2+b"));

		sw.trackShopPurchase("gem", 0.5f);
		Uri rev = Uri.parse(lastUrl("/trk/rev.php"));
		// udid, mac, oudid and ts depend on the device or the time, so they are read back from the
		// URL. The order of this array is the order in which the signature hashes them.
		String[] parts = { "app1", sw.getUniqueID(), raw(rev, "udid"), raw(rev, "mac"), raw(rev, "oudid"), "3", "gem", "0.5", raw(rev, "ts") };
		assertEquals(Utils.generateSignature(parts, "sec1"), rev.getQueryParameter("sig"));
		// Unlike the Level value, the space in this key is percent-encoded.
		assertTrue(lastUrl("_v=Purchased").contains("&Item%20ID=gem"));
	}

	@Test
	public void uniqueID_fallsBackToAnInstallationIdKeptInAFile() throws Exception {
		// A connection info with no MAC address forces the installation-file fallback.
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		String id = sw.getUniqueID();
		assertEquals("I-" + new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())), id);
		// The id stays the same across calls.
		assertEquals(id, sw.getUniqueID());
	}

	@Test
	public void generateSignature_hashesKeyPartsKeyAndSkipsNulls() {
		// sha1 of the hex md5 of "kabk"
		assertEquals("4a382669d702092eda7a31b174235b9992d3c161", Utils.generateSignature(new String[] { "a", null, "b" }, "k"));
		// A null key and an empty parts array both yield null rather than a hash.
		assertNull(Utils.generateSignature(new String[] { "a" }, null));
		assertNull(Utils.generateSignature(new String[0], "k"));
	}

	/**
	 * A blocking queue because the listener may be called off the test thread; answer waits on it.
	 */
	private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private final SWOfferWallPointResponseListener pointListener = new SWOfferWallPointResponseListener() {
		public void onReceive(String currencyName, int amount) { answers.add(currencyName + " " + amount); }
		public void onError(String error, String detailedError) { answers.add("error " + error); }
	};

	private String answer() throws InterruptedException {
		// Returns null after ten seconds, so a missing callback fails the assertion instead of
		// hanging.
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void offerWallPoints_goThroughTheLedger() throws Exception {
		// Balance trace from a zero start: +10 gives 10, -4 gives 6, a query still reads 6, and -7
		// is refused while 6 stays.
		sw.awardOfferWallPoint(10, pointListener);
		assertEquals("Points 10", answer());
		sw.spendOfferWallPoint(4, pointListener);
		assertEquals("Points 6", answer());
		sw.getOfferWallPoint(pointListener);
		assertEquals("Points 6", answer());

		sw.spendOfferWallPoint(7, pointListener);
		assertEquals("error Balance too low: 6 Points", answer());
		sw.spendOfferWallPoint(-1, pointListener);
		// poll without waiting: the negative-amount error must arrive before spendOfferWallPoint
		// returns.
		assertEquals("error spendTapPoints error: amount must be a positive number", answers.poll());
	}

	@Test
	public void adsAndOfferWall_reportToTheirListeners() {
		final List<String> told = new ArrayList<String>();
		// each banner is requested in the size it is shown with
		for (String size : new String[] { SWaves.kSWXSellAdBannerSize768X90, SWaves.kSWXSellAdBannerSize640X100 }) {
			sw.showAdBanner(size, SWaves.kSWXSellAdBannerGravityBottom, new SWBannerAdListener() {
				public void onBannerAdReceived() { told.add("received"); }
				public void onBannerAdFailed(String error) { told.add("failed"); }
			});
			// Runs the banner request posted to the main thread.
			ShadowLooper.idleMainLooper();
			String requested = logs("TapjoyConnect");
			// 16 is the length of "setBannerAdSize ", so the size is the text between it and the
			// next getDisplayAd line.
			requested = requested.substring(requested.lastIndexOf("setBannerAdSize ") + 16, requested.lastIndexOf("\ngetDisplayAd"));
			assertEquals(size, requested);
		}

		AdColony.setVideoReady(true);
		sw.displayVideoAds(new SWVideoAdListener() {
			public void onFinished() { told.add("finished"); }
			public void onBegan() { told.add("began"); }
			public void onFailed() { told.add("video failed"); }
		});

		sw.showOfferWall(new SWGenericListener() {
			public void onBegan() { told.add("wall"); }
			public void onFinished() { }
			public void onError(String error) { }
		});
		// Neither banner gets an ad. No looper is idled after the video or wall calls, so their
		// callbacks must fire synchronously and in this order.
		assertEquals("[failed, failed, began, finished, wall]", told.toString());
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(TJCOffersWebView.class.getName(), wall.getComponent().getClassName());
		assertNotNull(lastUrl("_v=OfferWall+Triggered"));
	}

	private static WebView findWebView(View v) {
		// Depth-first: returns the first WebView found in the hierarchy, or null.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView wv = findWebView(((ViewGroup) v).getChildAt(i));
				if (wv != null) return wv;
			}
		}
		return null;
	}

	/**
	 * The screen last opened by loadedUrl, used by openLinkNoAppHandles.
	 */
	private ActivityController<? extends Activity> shown;

	private String loadedUrl(Class<? extends Activity> screen) {
		// Consumes one started intent, so each call checks the next screen opened.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		shown = Robolectric.buildActivity(screen, started).setup();
		return shadowOf(findWebView(shown.get().getWindow().getDecorView())).getLastLoadedUrl();
	}

	/** A link that no installed app opens leaves the screen as it is. */
	private void openLinkNoAppHandles() {
		WebView page = findWebView(shown.get().getWindow().getDecorView());
		// With activity checks on, starting an intent that nothing resolves throws, so a true
		// result shows the page caught the link itself. The checks are turned off again for the
		// screens started later.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.game"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	@Test
	public void crossSellScreens_loadTheirUrlWithAppidAndGudid() {
		// Every cross-sell screen must carry these two parameters first.
		String ids = "?appid=app1&gudid=" + sw.getUniqueID();
		sw.showCrossSellPage();
		assertTrue(loadedUrl(XSellPage.class).startsWith(XSellPage.XSELL_ENDPOINT + ids));
		openLinkNoAppHandles();

		sw.showCrossSellOverlay(null);
		String overlay = loadedUrl(XSellOverlay.class);
		// The overlay must also use https.
		assertTrue(overlay, overlay.startsWith("https://") && overlay.startsWith(XSellOverlay.XSELL_ENDPOINT + ids));
		openLinkNoAppHandles();

		XSellButton button = new XSellButton(activity, SWaves.kSWXSellButtonPositionBottomRight);
		activity.addContentView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.performClick();
		assertTrue(loadedUrl(XSellPage.class).startsWith(XSellPage.XSELL_ENDPOINT + ids));
		// back, pressed while the button has focus, still leaves the activity
		assertTrue(button.requestFocus());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viralize_asksOnlyWhenKakaoLinkIsInstalled() {
		// With no app resolving the share intent, no dialog is shown at all.
		sw.viralize();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ResolveInfo kakao = new ResolveInfo();
		kakao.activityInfo = new ActivityInfo();
		kakao.activityInfo.packageName = "com.kakao.talk";
		kakao.activityInfo.name = "com.kakao.talk.Send";
		// Registers an activity for the share intent so viralize finds one.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl")), kakao);
		sw.viralize();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmed share starts its activity through the main looper.
		ShadowLooper.idleMainLooper();
		Uri shared = shadowOf(activity).getNextStartedActivity().getData();
		// The shared link is https and names both the app and its package.
		assertEquals("https", shared.getScheme());
		assertEquals("app1", shared.getQueryParameter("appid"));
		assertEquals(activity.getPackageName(), shared.getQueryParameter("apppackage"));
	}
}
