/*
 * Collects device identifiers and app settings once, then sends signed tracking requests and named
 * events to its own HTTP(S) endpoints while mirroring most events to Flurry. It also wraps Tapjoy
 * point balance calls, AdColony video ads, cross-sell screens and an optional WXClient that is
 * reached only through reflection. Callers get the single instance from sharedAPI() and must run
 * initializeAPI or initializeAPIWithWX first, because that call sets the context, app id, secret,
 * identifiers and URL scheme that every later request reads. The context must be an Activity,
 * since many methods cast it to one. Requests are handed to URLConnectionTask, and the point
 * methods report back through listeners kept in fields.
 */
package com.drasano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyURLConnection;
import com.tapjoy.TapjoyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.OpenUDID.OpenUDID_manager;
import org.w3c.dom.Document;

/**
 * Keeps all SDK state on one shared instance. Fields are written by initializeAPI and then read by
 * the tracking methods without any locking.
 */
public class SWaves {
	static final String TUTORIAL_EP = "tc.php";
	/**
	 * Platform code sent as the "t" parameter and also used as a signature input in every signed
	 * request.
	 */
	static final int ANDROID = 3;
	static final String SDKVERSION = "1.6.6";
	static final String REVENUE_EP = "rev.php";
	static final String GENERAL_EP = "ep.php";
	static final String FB_EP = "fb.php";
	/**
	 * Sent as "ver" on signed requests but not included in the values that are signed.
	 */
	static final String APIVERSION = "2";
	static final String ENDPOINT = "//mobile.tracker.example/trk/";
	static final String EVT_ENDPOINT = "//evt-trk.tracker.example/mobile/";
	static final String HTTPS = "https";
	static final String HTTP = "http";

	public static final String kSWTutorialCompleted = "c";

	/**
	 * Created lazily by sharedAPI(). The AdColony callback in initializeAPI reads its context
	 * through this field.
	 */
	static SWaves sharedAPI;

	/**
	 * Prefixed identifier from getUniqueID, such as "A-" plus the Android ID. It is sent as _u or
	 * gudid and is part of every signature.
	 */
	private String gUDID;
	private String MAC;
	private String appid;
	private String secret;
	private String wxappid;
	private String wxsecret;
	/**
	 * Raw Android ID, which may be null. It is sent as udid.
	 */
	private String UDID;
	/**
	 * Unix seconds of the last access report. It starts at 0, so the first countAccess call always
	 * reports.
	 */
	private long lastAccess;
	private String version;

	/**
	 * Filled by countAccess only once OpenUDID_manager says it is initialized. Until then,
	 * requests send and sign a null value.
	 */
	private String openUDID;

	/**
	 * Must be an Activity: internalRecordEvent, countAccess and the display methods cast it.
	 */
	private Context context = null;

	/**
	 * Either "https" or "http", chosen in initializeAPI and used for every request URI.
	 */
	private String scheme;

	// Flurry Key
	private String flurryKey = null;
	/**
	 * These keys come from manifest metadata or, if all five are absent there, from the raw
	 * sw_config XML.
	 */
	private String tjAppid = null;
	private String tjSecret = null;
	private String adcolonyKey = null;
	private String adcolonyZone = null;

	/**
	 * WXClient instance built by reflection in initializeAPIWithWX. It stays null if that method
	 * is not used or the class or constructor is missing, and the promotion methods invoke on it.
	 */
	private Object wxclient = null;

	/**
	 * Each holds the listener from the latest call of its point method. A second call made before
	 * an earlier worker thread finishes replaces the listener that the earlier thread will notify.
	 */
	protected SWOfferWallPointResponseListener mOnGetTapPointsResponseListener = null;
	protected SWOfferWallPointResponseListener mOnSpendTapPointsResponseListener = null;
	protected SWOfferWallPointResponseListener mOnAwardTapPointsResponseListener = null;

	/**
	 * Singleton method to share the object. Don't invoke this function before initialize the APIs. 
	 */
	public static synchronized SWaves sharedAPI() {
		if (sharedAPI == null) {
			sharedAPI = new SWaves();
		}

		return (sharedAPI);
	}
	
	/**
	 * Banner size strings for showAdBanner(dimensions, gravity, listener). They are not final, so
	 * they can be reassigned.
	 */
	public static String kSWXSellAdBannerSize320X50 = "320x50";
	public static String kSWXSellAdBannerSize640X100 = "640x100";
	public static String kSWXSellAdBannerSize768X90 = "768x90";

	/**
	 * Gravity strings for the same showAdBanner overload.
	 */
	public static String kSWXSellAdBannerGravityTop = "ALIGN_TOP";
	public static String kSWXSellAdBannerGravityBottom = "ALIGN_BOTTOM";

	public static final String kSWXSellButtonPositionTopLeft = "topLeft";
	public static final String kSWXSellButtonPositionTopRight = "topRight";
	public static final String kSWXSellButtonPositionBottomLeft = "bottomLeft";
	public static final String kSWXSellButtonPositionBottomRight = "bottomRight";

	/**
	 * Gates both log() helpers. It is public and non-final so the host app can switch verbose
	 * output off.
	 */
	public static boolean kSWLogging = true;

	/**
	 * Sets up the optional WXClient by reflection and then always runs initializeAPI. Each
	 * reflective step runs only if the previous one found its target, and any failure is printed
	 * and skipped.
	 */
	public void initializeAPIWithWX(Context context, String appid,
			String secret, String wxappid, String wxsecret) {

		Class<?> wxclass = null;
		Class<?> wx = null;
		try {
			// Both lookups share one try block, so if WXClient is missing the exception also skips
			// the WX lookup. Both stay null and only initializeAPI runs.
			wxclass = Class.forName("com.drasano.android.WXClient");
			wx = Class.forName("com.drasano.android.WX");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Constructor<?> wxconstructor = null;
		if (wxclass != null) {
			try {
				// The constructor must take (String, String, Context) exactly, or getMethod-style
				// lookup fails with NoSuchMethodException.
				wxconstructor = wxclass.getConstructor(String.class,
						String.class, Context.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (wxconstructor != null) {
			try {
				// The WX credentials are stored only when the constructor was found.
				this.wxappid = wxappid;

				this.wxsecret = wxsecret;

				this.wxclient = wxconstructor.newInstance(this.wxappid, this.wxsecret,
						context);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		if (wx != null) {
			Method forResource = null;
			try {
				forResource = wx.getMethod("forResource", Resources.class,
						String.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (forResource != null) {
				try {
					// forResource is called as a static method, so the receiver is null. It gets
					// the app's Resources and package name.
					forResource
					.invoke(null, context.getResources(),
							context.getPackageName());

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		// Runs even if every reflective step failed, so analytics still start without the optional
		// client.
		this.initializeAPI(context, appid, secret);

	}

	/**
	 * Order matters here: context, appid and secret must be set first, because the identifier
	 * helpers read context and countAccess signs with appid and secret.
	 */
	public void initializeAPI(Context _context, String _appid, String _secret) {

		this.context = _context;
		this.appid = _appid;

		this.secret = _secret;
		// getUniqueID reads the Android ID itself, so gUDID does not depend on UDID being set
		// first.
		this.gUDID = this.getUniqueID();
		this.UDID = this.getAndroidID();
		this.MAC = this.getMAC();
		this.version = this.getVersion();
		// HTTPS is the default. Only devices whose manufacturer is exactly "HTC" and whose release
		// is exactly "2.3.3" switch to plain HTTP.
		this.scheme = SWaves.HTTPS;

		// Attempt to configure OpenUDID.
		OpenUDID_manager.sync(this.context);

		if (Build.MANUFACTURER.equals("HTC")) {
			if (Build.VERSION.RELEASE.equals("2.3.3")) {
				this.scheme = SWaves.HTTP;
			}
		}

		// Sends the access report now, because lastAccess is still 0 and the hour check passes.
		this.countAccess();

		try {
			// Manifest metadata values must be strings, because each one is cast to String.
			ApplicationInfo ai = this.context.getPackageManager()
					.getApplicationInfo(this.context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				this.flurryKey = (String) ai.metaData.get("flurry_key");
				this.tjAppid = (String) ai.metaData.get("tapjoy_appid");
				this.tjSecret = (String) ai.metaData.get("tapjoy_secret");
				this.adcolonyKey = (String) ai.metaData.get("adcolony_key");
				this.adcolonyZone = (String) ai.metaData.get("adcolony_zone");
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// The raw file is read only when all five keys are null. If even one key is present in
		// metadata, the rest stay null and the file is ignored.
		if (this.flurryKey == null && this.tjAppid == null
				&& this.tjSecret == null && adcolonyKey == null
				&& adcolonyZone == null) {

			// Resolves res/raw/sw_config by name from the app's own package.
			int configId = this.context.getResources().getIdentifier(
					this.context.getPackageName() + ":raw/sw_config", null,
					null);
			InputStream in = this.context.getResources()
					.openRawResource(configId);
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = builder.parse(in, null);

				// Each tag must exist and have a text child. A missing one throws inside the try,
				// and keys assigned before it keep their values.
				this.flurryKey = doc.getElementsByTagName("flurry_key").item(0)
						.getFirstChild().getNodeValue();
				this.tjAppid = doc.getElementsByTagName("tapjoy_appid").item(0)
						.getFirstChild().getNodeValue();
				this.tjSecret = doc.getElementsByTagName("tapjoy_secret")
						.item(0).getFirstChild().getNodeValue();
				adcolonyKey = doc.getElementsByTagName("adcolony_key").item(0)
						.getFirstChild().getNodeValue();
				adcolonyZone = doc.getElementsByTagName("adcolony_zone")
						.item(0).getFirstChild().getNodeValue();
			} catch (Throwable t) {
				// Returning here skips Flurry, Tapjoy, the Activated event and AdColony setup, so
				// the SDK is left only partly started.
				Log.e("SWaves API", "Config file MISSING!");
				return;
			} finally {
				// Runs on both the normal path and the early return above. Close errors are
				// ignored.
				try { in.close(); } catch (IOException e) { }
			}
		}

		// Opens the Flurry session that onResume and onPause later reopen and close.
		FlurryAgent.onStartSession(this.context, this.flurryKey);
		FlurryAgent.logEvent("Activated");

		// Tapjoy must be connected before completedAction, setSNUID or the point methods use its
		// instance.
		TapjoyConnect.requestTapjoyConnect(this.context, this.tjAppid,
				this.tjSecret);

		HashMap<String, String> info = new HashMap<String, String>();

		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);

		// Reports activation to the event endpoint, with SDK and app version as properties.
		this.internalRecordEvent("Activated", info);

		Activity activity = (Activity) this.context;
		// AdColony is configured on the UI thread. The runnable reads the context through
		// sharedAPI(), so it matches this object only when this is the shared instance.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Provide activity, version, and ADC App ID and all Zone IDs.
				AdColony.configure((Activity) SWaves.sharedAPI().context, "1.0",
						adcolonyKey, adcolonyZone);
			}
		});
	}

	/**
	 * Pairs with onPause. The host Activity is expected to call both from its own lifecycle
	 * methods.
	 */
	public void onResume() {
		FlurryAgent.onStartSession(this.context, this.flurryKey);
	}

	public void onPause() {
		FlurryAgent.onEndSession(this.context);
	}

	/**
	 * Builds a GET URL for the event endpoint and starts it on the UI thread. The signature is
	 * Utils.sha1 over Utils.md5 of secret, appid, gUDID, encoded name, timestamp and secret again.
	 * For example, secret "k", appid "7", gUDID "A-x", event "Start Game" and ts 1000 hash the
	 * string "k7A-xStart+Game1000k". Properties are appended but never signed.
	 */
	private void internalRecordEvent(String event,
			HashMap<String, String> properties) {
		// An empty or null name is rejected with a warning, and no request is sent.
		if (event == null || event.length() == 0) {
			Log.w("SWaves API", "Event name cannot be null");
			return;
		}

		// Unix seconds. The same value goes into the signature and the _ts parameter.
		long ts = System.currentTimeMillis() / 1000;
		String queryString = "", additionalPropertiesWithEncoding = "", escapedEventName = "";

		try {
			// Form encoding turns spaces into "+", and the signature is computed over this encoded
			// form.
			escapedEventName = URLEncoder.encode(event, "UTF-8");
			String sig = Utils.sha1(Utils.md5(String.format("%s%s%s%s%d%s",
					this.secret, this.appid, this.gUDID, escapedEventName, ts,
					this.secret)));

			queryString = String
					.format("_a=%s&_u=%s&_ts=%d&_v=%s&_s=%s", this.appid,
							this.gUDID, ts, escapedEventName, sig);

			if (properties != null) {
				// Walks the keys by index in HashMap iteration order, which is not insertion
				// order. Keys are added raw and only values are URL-encoded. For example,
				// {"Level":"3"} gives "Level=3".
				for (int i = 0; i < properties.keySet().size(); i++) {
					String key = (String) properties.keySet().toArray()[i];
					String val = properties.get(key);

					// A null value is sent as an empty string, as in "Level=".
					if (val == null)
						val = "";

					additionalPropertiesWithEncoding += key
							+ "="
							+ URLEncoder.encode(val, "UTF-8");

					// Puts "&" between pairs but not after the last one, so two entries give
					// "a=1&b=2".
					if (i < properties.keySet().size() - 1)
						additionalPropertiesWithEncoding += "&";
				}

				// A non-empty map always makes this string non-empty. An empty map appends
				// nothing.
				if (additionalPropertiesWithEncoding != ""
						&& additionalPropertiesWithEncoding.length() > 0) {
					queryString += "&"
							+ additionalPropertiesWithEncoding;
				}
			}

			// No authority is passed, so host and path come from EVT_ENDPOINT joined to the
			// scheme.
			URI url = new URI(this.scheme, null, EVT_ENDPOINT + GENERAL_EP,
					queryString, null);
			final String urlString = url.toASCIIString();
			Activity activity = (Activity) this.context;

			// The task is created and executed from a posted runnable, so this method can be
			// called from any thread that can reach the Activity.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					(new URLConnectionTask()).execute(urlString);
				}
			});
		} catch (URISyntaxException e) {
			// Failures are only logged, and the event is dropped without a retry.
			Log.v("SWaves API", "Failed to record event");
		} catch (UnsupportedEncodingException e) {
			Log.v("SWaves API", "Failed to record event");
		}
	}

	/**
	 * Reports an access to the tracking endpoint, at most once per hour.
	 */
	private void countAccess() {
		// Fetched lazily because OpenUDID_manager.sync may not have finished when initializeAPI
		// calls this.
		if (this.openUDID == null && OpenUDID_manager.isInitialized()) {
			this.openUDID = OpenUDID_manager.getOpenUDID();
		}

		long ts = System.currentTimeMillis() / 1000;
		// The absolute value means a clock moved back by an hour or more also triggers a report.
		long diff = Math.abs(ts - lastAccess);

		// For example, with lastAccess 0 and ts 1700000000, diff exceeds 3600 and a report is
		// sent. A call 600 seconds later is skipped.
		if (diff >= 3600) { // If it passes 1hr milestone
			// Updated before the request is built, so even a failed request suppresses the next
			// hour's report.
			lastAccess = ts;

			// The signed values and their order are appid, gUDID, UDID, MAC, openUDID, platform
			// code, ts and version. "ver" and "sig" are added to the query but are not signed.
			String sig = Utils.generateSignature(new String[] { this.appid,
							this.gUDID, this.UDID, this.MAC, this.openUDID,
							Integer.toString(SWaves.ANDROID), Long.toString(ts),
							this.version }, this.secret);

			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("appid", this.appid);
				params.put("gudid", this.gUDID);
				params.put("udid", this.UDID);
				params.put("mac", this.MAC);
				params.put("oudid", this.openUDID);
				params.put("t", Integer.toString(SWaves.ANDROID));
				params.put("ts", ts + "");
				params.put("v", this.version);
				params.put("ver", SWaves.APIVERSION);
				params.put("sig", sig);

				String queryString = Utils.buildQuery(params);
				URI url = new URI(this.scheme, null, ENDPOINT + GENERAL_EP,
						queryString, null);
				final String urlString = url.toASCIIString();
				
				Activity activity = (Activity) this.context;

				// Execution is posted to the UI thread, the same way internalRecordEvent does it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						(new URLConnectionTask()).execute(urlString);
					}
				});
				
			} catch (URISyntaxException e) {
				Log.v("SWaves API", "Failed to track access");
			}
		}
	}

	/**
	 * Returns the telephony device ID, which can be null on devices without telephony. Reading it
	 * needs the phone-state permission.
	 */
	private String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return (tm.getDeviceId());
	}

	private String getAndroidID() {
		return (Settings.Secure.getString(this.context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	/**
	 * The Wi-Fi connection's MAC address. It may be null, and getUniqueID then falls through to
	 * the next source.
	 */
	private String getMAC() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return (wm.getConnectionInfo().getMacAddress());
	}

	public String getUniqueID() {
		String Pre = "A";
		String ID = this.getAndroidID();

		// The constant comes first in equals, so a null ID is handled by the second test rather
		// than throwing. The fixed value is treated the same as a missing ID.
		if ("9774d56d682e549c".equals(ID) || ID == null) {
			Pre = "D";
			ID = this.getDeviceID();

			if (ID == null) {
				Pre = "M";
				ID = this.getMAC();

				if (ID == null) {
					Pre = "I";
					ID = Installation.id(this.context);
				}
			}
		}

		return (Pre + "-" + ID);
	}

	/**
	 * A "versionName" metadata entry takes priority, and toString() accepts non-string values.
	 * Otherwise the package's versionName is used, and the method falls back to "0" only if the
	 * package lookup fails.
	 */
	private String getVersion() {
		String s;

		try {
			ApplicationInfo ai = this.context.getPackageManager()
					.getApplicationInfo(this.context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (ai.metaData != null
					&& ai.metaData.get("versionName") != null) {
				s = ai.metaData.get("versionName").toString();

				if (s != null) {
					return (s);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		s = "0";
		try {
			s = this.context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}

		return (s);
	}

	/**
	 * Gives package classes access to the app id without exposing it publicly.
	 */
	protected String getAppid() {
		return (this.appid);
	}

	/**
	 * Sends the same name and properties to Flurry and to the event endpoint. A null map is
	 * allowed by both paths here.
	 */
	public void recordEvent(String event, HashMap<String, String> properties) {
		FlurryAgent.logEvent(event, properties);
		this.internalRecordEvent(event, properties);
	}

	/**
	 * The game and shop trackers below send a fixed event name with no properties.
	 */
	public void trackGameStart() {
		FlurryAgent.logEvent("Start Game");
		this.internalRecordEvent("Start Game", null);
	}

	public void trackGameEnd() {
		FlurryAgent.logEvent("End Game");
		this.internalRecordEvent("End Game", null);
	}

	public void trackGameContinue() {
		FlurryAgent.logEvent("Continue Game");
		this.internalRecordEvent("Continue Game", null);
	}

	public void trackShopVisit() {
		FlurryAgent.logEvent("Visited Purchase");
		this.internalRecordEvent("Visited Purchase", null);
	}

	/**
	 * Sends two requests: a signed revenue request to REVENUE_EP, then a "Purchased" event. Here
	 * the item and value come before ts in the signed list. Float.toString(1.99f) gives "1.99" for
	 * both the signature and the val parameter.
	 */
	public void trackShopPurchase(String itemID, float value) {
		long ts = System.currentTimeMillis() / 1000;

		String sig = Utils.generateSignature(new String[] {this.appid,
						this.gUDID, this.UDID, this.MAC, this.openUDID,
						Integer.toString(SWaves.ANDROID), itemID,
						Float.toString(value), Long.toString(ts) },
				this.secret);

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", this.appid);
			params.put("gudid", this.gUDID);
			params.put("udid", this.UDID);
			params.put("mac", this.MAC);
			params.put("oudid", this.openUDID);
			params.put("t", Integer.toString(SWaves.ANDROID));
			params.put("ts", ts + "");
			params.put("item", itemID);
			params.put("val", Float.toString(value));
			params.put("ver", SWaves.APIVERSION);
			params.put("sig", sig);

			String queryString = Utils.buildQuery(params);
			URI url = new URI(this.scheme, null, ENDPOINT + REVENUE_EP,
					queryString, null);
			final String urlString = url.toASCIIString();
			// This task is started directly on the calling thread, not posted to the UI thread.
			new URLConnectionTask()
					.execute(urlString);
		} catch (URISyntaxException e) {
			Log.v("SWaves API", "Failed to track shop purchase");
		}

		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Item ID", itemID);
		info.put("Item Value", Float.toString(value));
		// Flurry receives only the item fields. The version entries are added afterward, so only
		// the event endpoint gets them.
		FlurryAgent.logEvent("Purchased", info);

		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);

		this.internalRecordEvent("Purchased", info);
	}

	public void trackPurchaseFailure() {
		FlurryAgent.logEvent("Purchase Failure");
		this.internalRecordEvent("Purchase Failure", null);
	}

	/**
	 * Adds "Item ID" to the caller's own map, which stays changed after the call, unless a new map
	 * is created here for a null argument.
	 */
	public void trackInGameItemPurchase(String itemID,
			HashMap<String, String> info) {

		if (info == null) {
			info = new HashMap<String, String>();
		}

		info.put("Item ID", itemID);
		FlurryAgent.logEvent("In Game Item Purchase", info);
		this.internalRecordEvent("In Game Item Purchase", info);
	}

	public void trackGameLevel(String level) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Level", level);
		FlurryAgent.logEvent("Game Level", info);
		this.internalRecordEvent("Game Level", info);
	}

	public void trackCoinBalance(float balanceValue) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Balance Value", Float.toString(balanceValue));
		FlurryAgent.logEvent("Coin Balance", info);
		this.internalRecordEvent("Coin Balance", info);
	}

	/**
	 * The channel is sent to Flurry only. The event-endpoint event carries no properties.
	 */
	public void trackGameFeed(String channel) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("From Social Network", channel);
		FlurryAgent.logEvent("Posted Social Feeds", info);
		this.internalRecordEvent("Posted Social Feeds", null);
	}

	public void trackMoreGamePage() {
		FlurryAgent.logEvent("Visited More Games");
		this.internalRecordEvent("Visted More Games", null);
	}

	/**
	 * The overlay, button, banner, video, offer wall and tutorial-start trackers all attach SDK
	 * and app version only to the event-endpoint copy.
	 */
	public void trackXSellOverlay() {
		FlurryAgent.logEvent("XSellOverlay Activated");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("XSellOverlay Activated", info);
	}

	public void trackXSellButton() {
		FlurryAgent.logEvent("XSell Button Click");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("XSell Button Click", info);
	}

	public void trackAdBanner() {
		FlurryAgent.logEvent("AdBanner Shown");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("AdBanner Shown", info);
	}

	public void trackVideoAd() {
		FlurryAgent.logEvent("VideoAd Shown");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("VideoAd Shown", info);
	}

	public void trackOfferWall() {
		FlurryAgent.logEvent("OfferWall Triggered");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("OfferWall Triggered", info);
	}

	public void trackTutorialStart() {
		FlurryAgent.logEvent("Tutorial Start", null);
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("Tutorial Start", info);
	}

	/**
	 * Signs the step between the platform code and ts, sends it to TUTORIAL_EP, then logs it as an
	 * event. Flurry receives only the step, since the version entries are added after Flurry logs
	 * it.
	 */
	public void trackTutorialCompletion(String step) {
		long ts = System.currentTimeMillis() / 1000;

		String sig = Utils.generateSignature(new String[] {this.appid,
						this.gUDID, this.UDID, this.MAC, this.openUDID,
						Integer.toString(SWaves.ANDROID), step,
						Long.toString(ts) }, this.secret);

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", this.appid);
			params.put("gudid", this.gUDID);
			params.put("udid", this.UDID);
			params.put("mac", this.MAC);
			params.put("oudid", this.openUDID);
			params.put("t", Integer.toString(SWaves.ANDROID));
			params.put("ts", ts + "");
			params.put("tc", step);
			params.put("ver", SWaves.APIVERSION);
			params.put("sig", sig);

			String queryString = Utils.buildQuery(params);
			URI url = new URI(this.scheme, null, ENDPOINT + TUTORIAL_EP,
					queryString, null);
			final String urlString = url.toASCIIString();
			new URLConnectionTask().execute(urlString);
		} catch (URISyntaxException e) {
			Log.v("SWaves API", "Failed to track tutorial completion");
		}

		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Step", step);
		FlurryAgent.logEvent("Tutorial Completion", info);

		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);

		this.internalRecordEvent("Tutorial Completion", info);
	}

	public void completedAction(String actionID) {
		// Depends on requestTapjoyConnect having run in initializeAPI.
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);

		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Action ID", actionID);
		info.put("SDK Version", SWaves.SDKVERSION);
		info.put("App Version", this.version);
		this.internalRecordEvent("completedAction", info);
	}

	/**
	 * Sends a signed request to FB_EP, with the Facebook id placed between the platform code and
	 * ts. No Flurry or event-endpoint copy is made.
	 */
	public void setFBID(String fbid) {
		long ts = System.currentTimeMillis() / 1000;
		String sig = Utils.generateSignature(new String[] {this.appid,
						this.gUDID, this.UDID, this.MAC, this.openUDID,
						Integer.toString(SWaves.ANDROID), fbid,
						Long.toString(ts) }, this.secret);

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", this.appid);
			params.put("gudid", this.gUDID);
			params.put("udid", this.UDID);
			params.put("mac", this.MAC);
			params.put("oudid", this.openUDID);
			params.put("t", Integer.toString(SWaves.ANDROID));
			params.put("ts", ts + "");
			params.put("fbid", fbid);
			params.put("ver", SWaves.APIVERSION);
			params.put("sig", sig);

			String queryString = Utils.buildQuery(params);
			URI url = new URI(this.scheme, null, ENDPOINT + FB_EP,
					queryString, null);
			final String urlString = url.toASCIIString();
			new URLConnectionTask().execute(urlString);
		} catch (URISyntaxException e) {
			Log.v("SWaves API", "Failed to set fbid");
		}
	}

	public void displayVideoAds() {
		// The view is counted before show, so it is recorded even if no ad actually plays.
		this.trackVideoAd();
		AdColonyVideoAd advert = new AdColonyVideoAd();
		advert.show(null);
	}

	/**
	 * Forwards AdColony's start and finish callbacks to the listener. The listener must be
	 * non-null, because the callbacks call it directly.
	 */
	public void displayVideoAds(final SWVideoAdListener listener) {
		this.trackVideoAd();
		AdColonyVideoAd advert = new AdColonyVideoAd();
		advert.show(new AdColonyVideoListener() {
			public void onAdColonyVideoFinished() {
				listener.onFinished();
			}

			public void onAdColonyVideoStarted() {
				listener.onBegan();
			}
		});
	}

	public void showCrossSellPage() {
		Intent i = new Intent(this.context, XSellPage.class);
		this.context.startActivity(i);
	}

	public void showCrossSellOverlay() {
		Intent i = new Intent(this.context, XSellOverlay.class);
		this.context.startActivity(i);
	}

	/**
	 * The ratio travels as the float extra "margin_ratio" on the overlay Intent.
	 */
	public void showCrossSellOverlay(float marginRatio) {
		Intent i = new Intent(this.context, XSellOverlay.class);
		i.putExtra("margin_ratio", marginRatio);
		this.context.startActivity(i);
	}

	/**
	 * This overload and the ones below hand the context, cast to Activity, to the XSell display
	 * helpers.
	 */
	public void showCrossSellOverlay(final SWOverlayListener listener) {
		XSellOverlay.display((Activity) this.context, listener);
	}

	public void showOfferWall() {
		XSellOfferwall.display((Activity) this.context);
	}

	public void showOfferWall(final SWGenericListener listener) {
		XSellOfferwall.display((Activity) this.context, listener);
	}

	public void showAdBanner() {
		XSellBannerAds.display((Activity) this.context);
	}

	public void showAdBanner(final SWBannerAdListener listener) {
		XSellBannerAds.display((Activity) this.context, listener);
	}

	public void showAdBanner(String dimensions, String gravity,
			SWBannerAdListener listener) {
		XSellBannerAds.display((Activity) this.context, dimensions, gravity,
				listener);
	}

	public void hideBannerAdView() {
		XSellBannerAds.hideAdBannerView();
	}

	public void showBannerAdView() {
		XSellBannerAds.showAdBannerView();
	}

	public void setSNUID(String snuid) {
		// Sets the user id on the shared Tapjoy connect instance, so Tapjoy must already be
		// connected.
		TapjoyConnect connect = TapjoyConnect.getTapjoyConnectInstance();
		connect.setUserID(snuid);
	}

	/**
	 * Fetches the Tapjoy point balance on a new thread, so all listener callbacks run on that
	 * worker thread rather than the UI thread. Each run ends in either onReceive or onError.
	 */
	public void getOfferWallPoint(SWOfferWallPointResponseListener _SWOfferWallPointResponseListener) {
		mOnGetTapPointsResponseListener = _SWOfferWallPointResponseListener;

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean returnValue = false;
				String result = "";

				String url_params = TapjoyConnectCore.getURLParams();
				url_params += "&publisher_user_id="	+ TapjoyConnectCore.getUserID();
				TapjoyURLConnection conn = new TapjoyURLConnection();
				result = conn.connectToURL("https://ws.tapjoyads.com/get_vg_store_items/user_account?", url_params);

				if (result != null) {
					Document d = TapjoyUtil.buildDocument(result);

					if (d != null) {
						String sSuccess = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("Success"));

						if (sSuccess != null && sSuccess.equals("true")) {
							String sPoints = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("TapPoints"));
							String sCurrency = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("CurrencyName"));

							if (sPoints != null && sCurrency != null) {
								try {
									int pointTotal = Integer.parseInt(sPoints);

									// The earlier local total is used only to log how many points
									// were earned since the last known value.
									int lastLocalPointTotal = TapjoyConnectCore.getLocalTapPointsTotal();
									//if local points was known then display the difference
									//will be -9999 on an initial
									if (mOnGetTapPointsResponseListener != null && lastLocalPointTotal != -9999 && pointTotal > lastLocalPointTotal) {
										Log.i("XSell", "earned: " + (pointTotal - lastLocalPointTotal));
									}
									
									// The new total is saved before the listener is called. If
									// parseInt throws, the catch logs it and returnValue stays
									// false, which leads to onError.
									TapjoyConnectCore.saveTapPointsTotal(Integer.parseInt(sPoints));
									// Set before onReceive, so an exception thrown by the listener
									// is logged by the catch without a follow-up onError.
									returnValue = true;
									mOnGetTapPointsResponseListener.onReceive(sCurrency, Integer.parseInt(sPoints));

								} catch (Exception e) {
									Log.e("XSell", "Error parsing XML.");
								}
							} else {
								Log.e("XSell", "Invalid XML: Missing tags.");
							}
						} else {
							Log.e("XSell", "Invalid XML: Missing <Success> tag.");
						}
					}
				}

				if (!returnValue) {
					mOnGetTapPointsResponseListener.onError("Failed to retrieve points from server", result);
				}
			}
		}).start();
	}

	/**
	 * A negative amount is rejected at once, on the caller's thread. Zero is passed on to the
	 * server.
	 */
	public void spendOfferWallPoint(int amount, SWOfferWallPointResponseListener _SWOfferWallPointResponseListener) {
		mOnSpendTapPointsResponseListener = _SWOfferWallPointResponseListener;
		if (amount < 0) {
			Log.e("XSell", "spendTapPoints error: amount must be a positive number");
			mOnSpendTapPointsResponseListener.onError("spendTapPoints error: amount must be a positive number", null);
			
		} else {
			final String spendTapPoints = amount + "";
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean returnValue = false;
					String result = "";

					String url_params = TapjoyConnectCore.getURLParams();
					url_params += "&tap_points=" + spendTapPoints;
					url_params += "&publisher_user_id=" + TapjoyConnectCore.getUserID();
					TapjoyURLConnection conn = new TapjoyURLConnection();
					result = conn.connectToURL("https://ws.tapjoyads.com/points/spend?", url_params);

					if (result != null) {
						Document d = TapjoyUtil.buildDocument(result);

						if (d != null) {
							String sSuccess = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("Success"));

							if (sSuccess != null && sSuccess.equals("true")) {
								String sPoints = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("TapPoints"));
								String sCurrency = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("CurrencyName"));

								if (sPoints != null && sCurrency != null) {
									TapjoyConnectCore.saveTapPointsTotal(Integer.parseInt(sPoints));
									mOnSpendTapPointsResponseListener.onReceive(sCurrency, Integer.parseInt(sPoints));
									returnValue = true;
								} else {
									TapjoyLog.e("XSell", "Invalid XML: Missing tags.");
								}
							} else if (sSuccess != null && sSuccess.endsWith("false")) {
								String errorMsg = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("Message"));
								TapjoyLog.i("XSell", errorMsg);
								mOnSpendTapPointsResponseListener.onError(errorMsg, result);
								returnValue = true;
							} else {
								TapjoyLog.e("XSell", "Invalid XML: Missing <Success> tag.");
							}
						}
					}

					if (!returnValue) {
						mOnSpendTapPointsResponseListener.onError("Failed to spend points.", result);
					}
				}
			}).start();
		}
	}

	/**
	 * Works like spend, but adds a random guid, a timestamp and a verifier from TapjoyConnectCore
	 * built from those values and the amount.
	 */
	public void awardOfferWallPoint(int amount, SWOfferWallPointResponseListener _SWOfferWallPointResponseListener) {
		mOnAwardTapPointsResponseListener = _SWOfferWallPointResponseListener;

		if (amount < 0) {
			Log.e("XSell", "spendTapPoints error: amount must be a positive number");
			mOnAwardTapPointsResponseListener.onError("spendTapPoints error: amount must be a positive number", null);
		} else {
			final int awardTapPoints = amount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean returnValue = false;
					String result = "";

					String guid = UUID.randomUUID().toString(); //random guid to prevent duplication
					long time = System.currentTimeMillis() / 1000; //unix timestamp (seconds)

					String url_params = TapjoyConnectCore.getURLParams();
					url_params += "&tap_points=" + awardTapPoints;
					url_params += "&publisher_user_id=" + TapjoyConnectCore.getUserID();
					url_params += "&guid=" + guid;
					url_params += "&timestamp=" + time;
					url_params += "&verifier=" + TapjoyConnectCore.getAwardPointsVerifier(time, awardTapPoints, guid);

					TapjoyURLConnection conn = new TapjoyURLConnection();
					result = conn.connectToURL("https://ws.tapjoyads.com/points/award?", url_params);

					if (result != null) {
						Document d = TapjoyUtil.buildDocument(result);

						if (d != null) {
							String sSuccess = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("Success"));

							if (sSuccess != null && sSuccess.equals("true")) {
								String sPoints = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("TapPoints"));
								String sCurrency = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("CurrencyName"));

								if (sPoints != null && sCurrency != null) {
									TapjoyConnectCore.saveTapPointsTotal(Integer.parseInt(sPoints));
									mOnAwardTapPointsResponseListener.onReceive(sCurrency, Integer.parseInt(sPoints));
									returnValue = true;
								} else {
									Log.e("XSell", "Invalid XML: Missing tags.");
								}
							} else if (sSuccess != null && sSuccess.endsWith("false")) {
								String errorMsg = TapjoyUtil.getNodeTrimValue(d.getElementsByTagName("Message"));
								Log.i("XSell", errorMsg);
								mOnAwardTapPointsResponseListener.onError(errorMsg, result);
								returnValue = true;
							} else {
								Log.e("XSell", "Invalid XML: Missing <Success> tag.");
							}
						}
					}

					if (!returnValue) {
						mOnAwardTapPointsResponseListener.onError("Failed to award points.", result);
					}
				}
			}).start();
		}
	}

	/**
	 * Passes the context, appid, gUDID, a null argument, the package name and the app version to
	 * Viral.
	 */
	public void viralize() {
		Viral viral = new Viral();
		viral.viralize(this.context, this.appid, this.gUDID, null,
				this.context.getPackageName(), this.version);
	}

	/**
	 * Looks up WXClient and its method again on every call. It returns null when the class or
	 * method is missing or the invocation throws a checked reflection exception.
	 */
	public Dialog createPromotion(String placement) {
		Class<?> wxclass = null;
		try {
			wxclass = Class.forName("com.drasano.android.WXClient");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method createPromotion = null;
		if (wxclass != null) {
			try {
				createPromotion = wxclass.getMethod("createPromotion", Context.class,
						String.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (createPromotion != null) {
			try {
				// The call is made on wxclient, the instance created in initializeAPIWithWX.
				return ((Dialog) createPromotion.invoke(this.wxclient, this.context, placement));

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return (null);
	}

	/**
	 * Same reflective pattern, with a no-argument method whose result is returned unchanged.
	 */
	public Object getPromotionDelegate() {

		Class<?> wxclass = null;
		try {
			wxclass = Class.forName("com.drasano.android.WXClient");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method getPromotionDelegate = null;
		if (wxclass != null) {
			try {
				getPromotionDelegate = wxclass.getMethod("getPromotionDelegate");

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (getPromotionDelegate != null) {
			try {
				return (getPromotionDelegate.invoke(this.wxclient));

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return (null);
	}

	/**
	 * Same reflective pattern, passing the context and placement. The result is discarded.
	 */
	public void requestPromotion(String placement) {
		Class<?> wxclass = null;
		try {
			wxclass = Class.forName("com.drasano.android.WXClient");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method requestPromotion = null;
		if (wxclass != null) {
			try {
				requestPromotion = wxclass.getMethod("requestPromotion", Context.class,
						String.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (requestPromotion != null) {
			try {
				requestPromotion.invoke(this.wxclient, this.context, placement);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same reflective pattern, passing only the context.
	 */
	public void sendOpenEvent() {

		Class<?> wxclass = null;
		try {
			wxclass = Class.forName("com.drasano.android.WXClient");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method sendOpenEvent = null;
		if (wxclass != null) {
			try {
				sendOpenEvent = wxclass.getMethod("sendOpenEvent", Context.class);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (sendOpenEvent != null) {
			try {
				sendOpenEvent.invoke(this.wxclient, this.context);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also loads WXPromotionListener, so the method can be found by that exact parameter type and
	 * the argument can be cast to it.
	 */
	public void setPromotionDelegate(Object _WXPromotionListener) {
		Class<?> wxclass = null;
		Class<?> wxPromotionListener = null;
		try {
			wxclass = Class.forName("com.drasano.android.WXClient");
			wxPromotionListener = Class.forName("com.drasano.android.WXPromotionListener");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Method setPromotionDelegate = null;
		if (wxclass != null) {
			try {
				setPromotionDelegate = wxclass.getMethod("setPromotionDelegate",
						wxPromotionListener);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (setPromotionDelegate != null) {
			try {
				// cast throws ClassCastException when the object is not a WXPromotionListener, and
				// that exception is not caught here.
				setPromotionDelegate.invoke(this.wxclient, wxPromotionListener.cast(_WXPromotionListener));

			} catch (IllegalArgumentException e) {
				// Unlike the other reflective wrappers, an IllegalArgumentException is passed on
				// to the caller.
				throw e;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writes a verbose log line only while kSWLogging is true.
	 */
	static public void log(String tag, String msg) {
		if (kSWLogging) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Logs the message when it is non-null, then each stack frame as its own verbose line.
	 */
	static public void log(String tag, Exception ex) {
		if (kSWLogging) {
			if (ex.getMessage() != null) {
				Log.v(tag, ex.getMessage());
			}
			StackTraceElement[] elm = ex.getStackTrace();
			for (int i = 0; i < elm.length; i++) {
				Log.v(tag, elm[i].toString());
			}
		}
	}

}
