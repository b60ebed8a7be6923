/*
 * Drives the swaves Lua module through a real LuaState under Robolectric. setUp loads the module
 * by calling SWavesCoronaContext as the require function, which leaves the module table at stack
 * index 1, and then initializes the API. Tests call module functions through call, which looks
 * each one up on that table, and collect callback output in received through the listener
 * JavaFunction. await polls while idling the main looper, so callbacks posted there run, and the
 * offer-wall test checks that they run on the test thread that drives Lua.
 */
package com.drasano.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;
import com.drasano.XSellButton;
import com.drasano.XSellPage;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SWavesCoronaContextTest {
	/**
	 * Each callback's two string arguments joined by a space, in arrival order; the list is
	 * synchronized so adds and the size checks in await can come from different threads.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Thread of each listener call, kept in the same order as received, so a test can check which
	 * thread ran each callback.
	 */
	private final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
	/** The Lua listener(event, value) a script passes; it also notes the thread it runs on. */
	private final JavaFunction listener = new JavaFunction() {
		// An empty second argument leaves a trailing space, as in "XSellViewDismissedCallback ";
		// returning 0 hands no results back to Lua.
		public int invoke(LuaState L) {
			threads.add(Thread.currentThread());
			received.add(L.checkString(1) + " " + L.checkString(2));
			return 0;
		}
	};
	/**
	 * Shared by every call in a test; after setUp, index 1 holds the module table, which call
	 * relies on.
	 */
	private final LuaState L = new LuaState();
	private CoronaActivity activity;

	@Before
	public void setUp() {
		// Kept so the cross-sell test can read the activity's overlay view.
		activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		// require "swaves"
		L.pushJavaFunction(new SWavesCoronaContext());
		L.pushString("swaves");
		// Calls the pushed function with one argument and keeps one result, the module table,
		// which lands at index 1 because the stack was empty.
		L.call(1, 1);
		// Every test starts with the API initialized.
		call("initializeAPI", "app1", "sec1");
	}

	/** swaves.name(args...) with Strings, Integers and functions as arguments. */
	private void call(String name, Object... args) {
		// Pushes module[name] above the table, so the table stays at index 1 for later calls.
		L.getField(1, name);
		for (Object a : args) {
			// Integers go to Lua as numbers; any other argument must be a JavaFunction, or the
			// cast throws ClassCastException.
			if (a instanceof String) L.pushString((String) a);
			else if (a instanceof Integer) L.pushNumber((Integer) a);
			else L.pushJavaFunction((JavaFunction) a);
		}
		// Results are discarded, so the stack is back to just the module table after each call.
		L.call(args.length, 0);
	}

	private void await(int n) throws InterruptedException {
		// Polls at most 200 rounds of 20 ms, about 4 s, running pending main-looper tasks each
		// round. It returns early once n callbacks have arrived, and returns silently on timeout
		// so the next assertion reports the failure.
		for (int i = 0; i < 200 && received.size() < n; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void spendOfferWallPoint_callsBackWithNewBalance() throws Exception {
		final CountDownLatch awarded = new CountDownLatch(1);
		// Points are awarded first so that spending 30 out of the 50 awarded is expected to report
		// a balance of 20.
		SWaves.sharedAPI().awardOfferWallPoint(50, new SWOfferWallPointResponseListener() {
			public void onReceive(String currencyName, int points) { awarded.countDown(); }
			public void onError(String error, String detailedError) { }
		});
		assertTrue(awarded.await(5, TimeUnit.SECONDS));

		call("spendOfferWallPoint", 30, listener);
		await(1);
		assertEquals("[CurrentOfferWallPointCallback 20]", received.toString());
	}

	@Test
	public void offerWallCallbacks_runOnTheThreadThatDrivesLua() throws Exception {
		// Spending 0 after reading the balance leaves it unchanged, so both callbacks report 0.
		call("getOfferWallPoint", listener);
		await(1);
		call("spendOfferWallPoint", 0, listener);
		await(2);
		assertEquals("[CurrentOfferWallPointCallback 0, CurrentOfferWallPointCallback 0]", received.toString());
		assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), threads);
	}

	@Test
	public void recordEventWithProperties_dropsKeyWithoutValue() {
		call("recordEventWithProperties", "Level Up", "level|coins", "3");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals("logEvent Level Up {level=3}", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void showCrossSellButton_addsButtonBottomRightAndClosingItsPageCallsBack() throws Exception {
		// Clears any listener an earlier test left in XSellPage's static state.
		XSellPage.setListener(null);
		call("showCrossSellButton", listener);
		// Runs the posted task that adds the button to the overlay.
		ShadowLooper.idleMainLooper();
		XSellButton button = (XSellButton) activity.getOverlayView().getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);

		// The click starts the page activity; building that activity from the started intent and
		// finishing it is what must fire the dismissed callback with an empty value.
		button.performClick();
		Robolectric.buildActivity(XSellPage.class, shadowOf(activity).getNextStartedActivity()).setup().get().finish();
		await(1);
		assertEquals("[XSellViewDismissedCallback ]", received.toString());
	}
}
