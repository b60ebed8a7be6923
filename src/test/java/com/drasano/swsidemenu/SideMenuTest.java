/*
 * Runs the whole GameActivity against a started GameServer and checks its side menu. The button
 * with id sound_button toggles the menu panel. The Help, Facebook and Twitter rows open their
 * links. The sound toggle silences letter clicks and saves the choice. The last two rows open the
 * server's cross-sell apps. The click helper taps a row and returns the data URI of the
 * ACTION_VIEW intent it started.
 */
package com.drasano.swsidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drasano.emojipophk.Config;
import com.drasano.emojipophk.GameActivity;
import com.drasano.emojipophk.R;
import com.drasano.emojipophk.UserState;
import com.drasano.emojipophk.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	/**
	 * Set by the test before click() runs, since click() reads started intents from it.
	 */
	private GameActivity activity;

	private Uri click(LinearLayout list, int row) {
		list.getChildAt(row).performClick();
		// getNextStartedActivity consumes the intent, so each call sees only the one its own row
		// started.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData();
	}

	@Test
	public void menuButtonOpensMenuWithLinksSoundToggleAndServerApps() throws Exception {
		GameServer.start();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// the board and the menu are set up once the quiz import thread is done, the apps once
		// the server answers
		long end = System.currentTimeMillis() + 20000;
		LinearLayout list = null;
		// Six rows means the three links, the sound toggle and both server apps are all present.
		while ((list == null || list.getChildCount() < 6) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			list = (LinearLayout) activity.findViewById(R.id.menuListView);
		}
		// The menu panel is the list's parent and starts hidden.
		View menu = (View) list.getParent();
		View menuButton = activity.findViewById(R.id.sound_button);
		assertEquals(View.GONE, menu.getVisibility());
		menuButton.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());

		Uri help = click(list, 0);
		// The help link carries appid, solved and qid query parameters. A fresh game reports 0
		// solved and question 1.
		assertTrue(help.toString().startsWith(Config.LINK_HELP_CENTER + "?"));
		assertEquals(Config.SWAVES_APPID, help.getQueryParameter("appid"));
		assertEquals("0", help.getQueryParameter("solved"));
		assertEquals("1", help.getQueryParameter("qid"));
		assertEquals(Config.LINK_FACEBOOK, click(list, 1).toString());
		assertEquals(Config.LINK_TWITTER, click(list, 2).toString());

		// sound on: a letter clicks; switched off (and saved): the next letter is silent
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
		ViewGroup letters = (ViewGroup) activity.findViewById(R.id.available_answers1);
		letters.getChildAt(0).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.click_down));
		// Clears the played record so the silent check below sees only later plays.
		sounds.clearPlayed();
		list.getChildAt(3).findViewById(R.id.toggleButton).performClick();
		assertEquals(0, UserState.sharedState().getUser().getSound());
		// The default of 1 means reading 0 proves the toggle actually wrote the "sound" key.
		assertEquals(0, activity.getSharedPreferences("UserState", 0).getLong("sound", 1));
		letters.getChildAt(1).performClick();
		assertFalse(sounds.wasResourcePlayed(R.raw.click_down));

		// the server's cross-sell apps, in its order
		assertEquals("market://details?id=com.example.idiomchain", click(list, 4).toString());
		// Rows 4 and 5 follow the order in which the server listed the apps.
		assertEquals("market://details?id=com.example.cantospell", click(list, 5).toString());

		// A second press of the same button hides the menu again.
		menuButton.performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}
}
