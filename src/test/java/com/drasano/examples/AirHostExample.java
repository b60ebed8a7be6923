package com.drasano.examples;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;
import com.drasano.XSellButton;
import com.drasano.adobe.SWavesAirContext;
import com.drasano.adobe.SWavesAirExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The Adobe AIR host's part: loads the native extension and calls its functions by name as
 * ActionScript would. The FREContext stand-in prints each status event sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	/**
	 * Lets the example run as a plain program through JUnitCore.
	 */
	public static void main(String[] a) {
		org.junit.runner.JUnitCore.main(AirHostExample.class.getName());
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext ctx = new SWavesAirExtension().createContext("");
		// Must come before any function call, as the runtime does it.
		ctx.setActivity(activity);
		Map<String, FREFunction> functions = ctx.getFunctions();

		functions.get("initializeAPI").call(ctx, new FREObject[] { FREObject.newObject("air-app"), FREObject.newObject("air-secret") });
		functions.get("trackGameLevel").call(ctx, new FREObject[] { FREObject.newObject("3") });

		// The player has earned 50 points on the offer wall.
		final int[] awarded = { 0 };
		// The award goes straight through the shared API, not through the extension's functions.
		SWaves.sharedAPI().awardOfferWallPoint(50, new SWOfferWallPointResponseListener() {
			public void onReceive(String currencyName, int points) { awarded[0] = points; }
			public void onError(String error, String detailedError) { }
		});
		// Polls at most 100 × 50 ms = 5 s; if no award arrives, 0 is printed.
		for (int i = 0; i < 100 && awarded[0] == 0; i++) Thread.sleep(50);
		System.out.println("offer wall balance: " + awarded[0]);

		// Spending more than the balance sends no event; the valid spend sends the new balance.
		functions.get("spendOfferWallPoint").call(ctx, new FREObject[] { FREObject.newObject(80) });
		functions.get("spendOfferWallPoint").call(ctx, new FREObject[] { FREObject.newObject(30) });
		// Counts are totals over the whole run: 1 here, 2 after the banner.
		waitForEvents(ctx, 1);

		functions.get("showCrossSellButton").call(ctx, new FREObject[0]);
		// Runs the posted task that adds the button to the content view.
		ShadowLooper.idleMainLooper();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof XSellButton) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams();
				System.out.println("cross-sell button added " + (lp.gravity == (Gravity.BOTTOM | Gravity.RIGHT) ? "bottom-right" : "with gravity " + lp.gravity));
			}
		}

		// A string where the position (an int) belongs: logged, and the banner goes to the top.
		functions.get("showBannerAd").call(ctx, new FREObject[] { FREObject.newObject("bottom") });
		waitForEvents(ctx, 2);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SWavesAirContext.class.getName())) {
			// The "not an int" prefix matches the message FREObject.getAsInt throws for a non-int
			// value.
			if (item.msg.startsWith("not an int")) System.out.println("log: " + item.msg);
		}
	}

	/**
	 * Gives up silently after 5 s, running main-looper tasks each round; a timeout does not fail
	 * the test.
	 */
	private static void waitForEvents(FREContext ctx, int n) throws InterruptedException {
		for (int i = 0; i < 100 && ctx.statusEvents.size() < n; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
