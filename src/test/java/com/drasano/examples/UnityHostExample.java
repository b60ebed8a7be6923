/*
 * Drives the SWavesUnity bridge as a Unity script would, on a Robolectric activity set as
 * UnityPlayer.currentActivity. The bridge's asynchronous answers land in UnityPlayer.sentMessages,
 * and the test waits on that list's running size. It waits for one message after the offer-wall
 * query and three in all after the video.
 */
package com.drasano.examples;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drasano.SWavesUnity;
import com.drasano.XSellButton;
import com.jirbo.adcolony.AdColony;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Unity host's part: calls the bridge as a Unity script would. The UnityPlayer stand-in prints
 * each message sent back to the "SWavesUnity" object.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Lets the example run as a plain program through JUnitCore.
	 */
	public static void main(String[] a) {
		org.junit.runner.JUnitCore.main(UnityHostExample.class.getName());
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The bridge reaches its activity through this static field, so it is set before any
		// bridge call.
		UnityPlayer.currentActivity = activity;
		SWavesUnity unity = new SWavesUnity();

		unity.initializeAPI("unity-app", "unity-secret");
		// Property names and values are pipe-separated and paired by position: level with 3, coins
		// with 120.
		unity.recordEventWithProperties("Level Up", "level|coins", "3|120");
		unity.getOfferWallPoint();
		waitForMessages(1);

		// The loop below prints whether position 0 produced top-left gravity.
		unity.crossSellButtonAtPosition(0);
		unity.showCrossSellButton();
		// Runs the view changes the bridge posted to the main thread, so the button is attached
		// before the search.
		ShadowLooper.idleMainLooper();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof XSellButton) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams();
				System.out.println("cross-sell button added " + (lp.gravity == (Gravity.TOP | Gravity.LEFT) ? "top-left" : "with gravity " + lp.gravity));
			}
		}

		// The ad network stand-in has a video ready for this run.
		AdColony.setVideoReady(true);
		unity.displayVideoAds();
		// The count is cumulative, so 3 here means the video call added two messages.
		waitForMessages(3);
	}

	private static void waitForMessages(int n) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, about 5 s. It returns without failing if the count
		// is never reached.
		for (int i = 0; i < 100 && UnityPlayer.sentMessages.size() < n; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
