/*
 * Robolectric tests of the rating prompt. Each test seeds the preferences Appirater reads
 * (first-use date, use count, event count) and drives Appirater through launch, foreground or
 * significant-event calls. It then finds the prompt among the shown dialogs by its rate button and
 * clicks one of the prompt's buttons. The first test runs the whole GameActivity against a started
 * GameServer, and the other two use a bare Activity. Each test checks that the chosen button
 * decides whether the prompt can come back.
 */
package com.drasano.emojipophk.appirater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drasano.emojipophk.GameActivity;
import com.drasano.emojipophk.R;
import com.drasano.emojipophk.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppiraterTest {

	// in use for DAYS_UNTIL_PROMPT days with the given counts
	private SharedPreferences prefs(int uses, int events) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				Appirater.PREFS_NAME, Context.MODE_PRIVATE);
		// The 24L makes the whole product long, so a large day count can't overflow int. The extra
		// 1000 ms puts the stored date strictly past the threshold.
		prefs.edit().putLong(Appirater.PREF_FIRST_USE_DATE, System.currentTimeMillis()
				- Appirater.DAYS_UNTIL_PROMPT * 24L * 3600 * 1000 - 1000)
				.putInt(Appirater.PREF_USE_COUNT, uses).putInt(Appirater.PREF_EVENT_COUNT, events)
				.commit();
		return prefs;
	}

	/**
	 * Only a dialog that is still showing counts. ShadowDialog keeps listing dismissed dialogs, so
	 * a closed prompt must read as null here.
	 */
	private Dialog prompt() {
		// the game's own dialogs (splash, cross-sell prompt) may show after it
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.appirater_rate_button) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void launchPastUsesPromptsAndRateOpensStoreOnce() throws Exception {
		GameServer.start();
		// One use short of the threshold. The launch done during GameActivity's setup is expected
		// to add the use that brings the prompt up, since the next lines click it without a null
		// check.
		prefs(Appirater.USES_UNTIL_PROMPT - 1, 0);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Dialog d = prompt();
		d.findViewById(R.id.appirater_rate_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.drasano.emojipophk", store.getDataString());
		assertFalse(d.isShowing());

		// A fresh instance over the same preferences. After Rate, neither a launch nor three
		// events brings the prompt back.
		Appirater again = new Appirater(activity);
		again.appLaunched(true);
		again.userDidSignificantEvent(true);
		again.userDidSignificantEvent(true);
		again.userDidSignificantEvent(true);
		assertEquals(null, prompt());
		// let the game's import thread finish before the test ends
		long end = System.currentTimeMillis() + 20000;
		// The menu list appearing marks that the game finished setting up. The 20 s cap keeps a
		// stalled thread from hanging the test.
		while (activity.findViewById(R.id.menuListView) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void eventsPromptOnlyWhenAskedAndLaterPutsItOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = prefs(0, Appirater.EVENTS_UNTIL_PROMPT - 1);
		Appirater appirater = new Appirater(activity);
		// This event reaches EVENTS_UNTIL_PROMPT but, passed false, shows nothing. The next call,
		// passed true, brings up the prompt.
		appirater.userDidSignificantEvent(false);
		assertEquals(null, prompt());
		appirater.userDidSignificantEvent(true);
		prompt().findViewById(R.id.appirater_rate_later_button).performClick();
		assertEquals(null, prompt());
		// Later resets the stored event count to 0.
		assertEquals(0, prefs.getInt(Appirater.PREF_EVENT_COUNT, -1));

		// the count starts over from today: even past the uses it waits for the days
		prefs.edit().putInt(Appirater.PREF_USE_COUNT, Appirater.USES_UNTIL_PROMPT).commit();
		appirater.appLaunched(true);
		assertEquals(null, prompt());
		// The launch still counted a use even though no prompt showed.
		assertTrue(prefs.getInt(Appirater.PREF_USE_COUNT, 0) > Appirater.USES_UNTIL_PROMPT);
	}

	@Test
	public void noThanksStopsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs(Appirater.USES_UNTIL_PROMPT, 0);
		Appirater appirater = new Appirater(activity);
		appirater.appEnteredForeground(true);
		prompt().findViewById(R.id.appirater_cancel_button).performClick();
		assertEquals(null, prompt());
		// Both counts and a backdated date are reseeded, yet no prompt shows. The refusal is
		// therefore not held in the three values prefs() rewrites.
		prefs(Appirater.USES_UNTIL_PROMPT, Appirater.EVENTS_UNTIL_PROMPT);
		appirater.appLaunched(true);
		appirater.userDidSignificantEvent(true);
		assertEquals(null, prompt());
	}
}
