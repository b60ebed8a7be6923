package com.drasano.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.drasano.XSellButton;
import com.drasano.XSellPage;
import com.drasano.corona.SWavesCoronaContext;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Corona host's part: requires the plug-in's module and calls its functions as a Lua script
 * would, with a Lua callback that prints each event it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaHostExample {
	/**
	 * Holds each callback line in order; waitForCallbacks counts it.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] a) {
		org.junit.runner.JUnitCore.main(CoronaHostExample.class.getName());
	}

	@Test
	public void run() throws Exception {
		CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
		LuaState L = new LuaState();

		// local swaves = require "swaves": Corona runs the plug-in's loader with the module name.
		L.pushJavaFunction(new SWavesCoronaContext());
		L.pushString("swaves");
		// One argument and one result: the module table stays at stack index 1, which every
		// getField(1, ...) below reads.
		L.call(1, 1);

		// function listener(event, value) print(event, value) end
		JavaFunction listener = new JavaFunction() {
			public int invoke(LuaState L) {
				// The listener takes two string arguments, the event and its value.
				String line = L.checkString(1) + " " + L.checkString(2);
				received.add(line);
				System.out.println("Lua callback: " + line);
				// Returns no values to Lua.
				return 0;
			}
		};

		// swaves.initializeAPI("corona-app", "corona-secret")
		L.getField(1, "initializeAPI");
		L.pushString("corona-app");
		L.pushString("corona-secret");
		// Two arguments and no results, so the stack is back to just the module table.
		L.call(2, 0);

		// swaves.recordEventWithProperties("Level Up", "level|coins", "3"): coins has no value.
		L.getField(1, "recordEventWithProperties");
		L.pushString("Level Up");
		L.pushString("level|coins");
		L.pushString("3");
		L.call(3, 0);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith("logEvent Level Up")) System.out.println("recorded: " + item.msg);
		}

		// swaves.getOfferWallPoint(listener)
		L.getField(1, "getOfferWallPoint");
		L.pushJavaFunction(listener);
		L.call(1, 0);
		waitForCallbacks(1);

		// swaves.showCrossSellButton(listener): the button shows at the default corner, bottom right.
		L.getField(1, "showCrossSellButton");
		L.pushJavaFunction(listener);
		L.call(1, 0);
		ShadowLooper.idleMainLooper();
		// The button is the first child of the activity's overlay view.
		XSellButton button = (XSellButton) activity.getOverlayView().getChildAt(0);
		int gravity = ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity;
		System.out.println("cross-sell button added " + (gravity == (Gravity.BOTTOM | Gravity.RIGHT) ? "bottom-right" : "with gravity " + gravity));

		// The player taps it and closes the cross-sell page it opens.
		button.performClick();
		// The tap starts the cross-sell page. Building that page from its intent and finishing it
		// should bring the second callback.
		Intent page = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(XSellPage.class, page).setup().get().finish();
		waitForCallbacks(2);
	}

	/**
	 * Polls at most 100 × 50 ms = 5 s and returns without failing on timeout.
	 */
	private void waitForCallbacks(int n) throws InterruptedException {
		for (int i = 0; i < 100 && received.size() < n; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
