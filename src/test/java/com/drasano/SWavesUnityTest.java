/*
 * Drives the SWavesUnity bridge and checks the messages it sends through UnityPlayer, whose static
 * sentMessages list records each one as "SWavesUnity.Name(args)". The point, event, video and
 * cross-sell calls are each checked for the message or log line they produce.
 */
package com.drasano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jirbo.adcolony.AdColony;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SWavesUnityTest {
	private final SWavesUnity unity = new SWavesUnity();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The static activity and message list outlive each test, so both are reset before
		// initializeAPI.
		UnityPlayer.currentActivity = activity;
		UnityPlayer.sentMessages.clear();
		unity.initializeAPI("app1", "sec1");
	}

	private static void await(String message) throws InterruptedException {
		// Polls for about four seconds, idling the main looper each time so posted callbacks can
		// run; the failure message lists every message sent.
		for (int i = 0; i < 200 && !UnityPlayer.sentMessages.contains(message); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(UnityPlayer.sentMessages.toString(), UnityPlayer.sentMessages.contains(message));
	}

	@Test
	public void spendOfferWallPoint_sendsErrorOrNewBalance() throws Exception {
		// Spending 80 points against an empty balance is refused.
		unity.spendOfferWallPoint(80);
		await("SWavesUnity.OfferWallPointError()");

		final CountDownLatch awarded = new CountDownLatch(1);
		SWaves.sharedAPI().awardOfferWallPoint(50, new SWOfferWallPointResponseListener() {
			public void onReceive(String currencyName, int points) { awarded.countDown(); }
			public void onError(String error, String detailedError) { }
		});
		assertTrue(awarded.await(5, TimeUnit.SECONDS));
		// 50 awarded minus 30 leaves 20.
		unity.spendOfferWallPoint(30);
		await("SWavesUnity.CurrentOfferWallPoint(20)");
	}

	@Test
	public void eventsWithProperties_keepAnEmptyLastValue() {
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("level", "3");
		expected.put("note", "");
		// The trailing | gives note an empty value, which must be kept rather than dropped.
		unity.recordEventWithProperties("Level Up", "level|note", "3|");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// Compared through HashMap.toString, so the logged map must print its entries in the same
		// order.
		assertEquals("logEvent Level Up " + expected, logs.get(logs.size() - 1).msg);

		expected.clear();
		expected.put("color", "red");
		expected.put("engraving", "");
		expected.put("Item ID", "sword");
		// The purchase event also adds the item under "Item ID".
		unity.trackInGameItemPurchase("sword", "color|engraving", "red|");
		logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("logEvent In Game Item Purchase " + expected, logs.get(logs.size() - 1).msg);
	}

	@Test
	public void displayVideoAds_sendsBeganThenFinished() {
		AdColony.setVideoReady(true);
		unity.displayVideoAds();
		// Both messages are present without idling, so the video callbacks run synchronously.
		assertEquals(Arrays.asList("SWavesUnity.VideoAdBegan()", "SWavesUnity.VideoAdFinished()"), UnityPlayer.sentMessages);
	}

	@Test
	public void crossSellButton_addedAtChosenCornerThenMovedByLaterCall() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		unity.crossSellButtonAtPosition(0);
		unity.showCrossSellButton();
		ShadowLooper.idleMainLooper();
		// Position 0 places the button at the top left.
		assertEquals(1, content.getChildCount());
		XSellButton button = (XSellButton) content.getChildAt(0);
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);

		unity.crossSellButtonAtPosition(3);
		unity.showCrossSellButton();
		ShadowLooper.idleMainLooper();
		// A later show with position 3 moves the same button to the bottom right instead of adding
		// a second one.
		assertEquals(1, content.getChildCount());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
	}
}
