/*
 * Calls the functions of SWavesAirExtension by name through the context's function map, the way an
 * AIR app would. The tests check the status events dispatched on the context, the static banner
 * state and the log lines.
 */
package com.drasano.adobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;
import com.drasano.XSellBannerAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SWavesAirExtensionTest {
	private final SWavesAirExtension extension = new SWavesAirExtension();
	private FREContext ctx;
	private Map<String, FREFunction> functions;

	@Before
	public void setUp() {
		// The context is made once here and given an activity before any function is called.
		ctx = extension.createContext("");
		ctx.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		functions = ctx.getFunctions();
		call("initializeAPI", FREObject.newObject("app1"), FREObject.newObject("sec1"));
	}

	private void call(String name, FREObject... args) {
		// A name missing from the map fails with a NullPointerException.
		functions.get(name).call(ctx, args);
	}

	@Test
	public void spendOfferWallPoint_dispatchesNewBalance() throws Exception {
		// Any later createContext returns the same context, whatever its type argument.
		assertSame(ctx, extension.createContext("other"));
		final CountDownLatch awarded = new CountDownLatch(1);
		SWaves.sharedAPI().awardOfferWallPoint(50, new SWOfferWallPointResponseListener() {
			public void onReceive(String currencyName, int points) { awarded.countDown(); }
			public void onError(String error, String detailedError) { }
		});
		assertTrue(awarded.await(5, TimeUnit.SECONDS));

		call("spendOfferWallPoint", FREObject.newObject(30));
		// Waits up to about four seconds for the spend to dispatch its result.
		for (int i = 0; i < 200 && ctx.statusEvents.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// 50 awarded minus 30 leaves 20, sent as a single status event.
		assertEquals("[CurrentOfferWallPointCallback: 20]", ctx.statusEvents.toString());
	}

	@Test
	public void showBannerAd_textPositionIsLoggedAndBannerGoesToTop() {
		call("showBannerAd", FREObject.newObject(1));
		// The int 1 selects bottom alignment.
		assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, (int) ReflectionHelpers.getStaticField(XSellBannerAds.class, "gravity"));

		call("showBannerAd", FREObject.newObject("bottom"));
		// A string where an int is expected is logged, and the banner falls back to top alignment.
		assertEquals(RelativeLayout.ALIGN_PARENT_TOP, (int) ReflectionHelpers.getStaticField(XSellBannerAds.class, "gravity"));
		assertTrue(ShadowLog.getLogsForTag(SWavesAirContext.class.getName()).stream().anyMatch(item -> item.msg.equals("not an int: bottom")));
		// The second status event reports that no banner ad was found.
		assertEquals("BannerAdFailedCallback: No ad to display.", ctx.statusEvents.get(1));
	}

	@Test
	public void trackShopPurchase_emptyPriceIsLogged() {
		call("trackShopPurchase", FREObject.newObject("Gems"), FREObject.newObject(""));
		// An empty price is logged rather than parsed.
		assertTrue(ShadowLog.getLogsForTag(SWavesAirContext.class.getName()).stream().anyMatch(item -> item.msg.equals("empty String")));
	}
}
