/*
 * Runs the game activity against GameServer, with Session faked through signInForTest: null means
 * sign-in is refused, and an id means it succeeds with that id. Each test calls start, which waits
 * for the first shown dialog, the splash, to close. It then drives buttons and checks toasts,
 * dialogs, item counters and the feed requests recorded in GameServer.requests. setItems writes
 * counts into the shared UserState and saves them, so it has to run before the click that reads
 * them.
 */
package com.drasano.emojipophk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.drasano.emojipophk.server.GameServer;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Facebook sign-in, feed posts to the game's server and the one-time connect rewards. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Set by start; each test must call start before the helpers that read views.
	 */
	private GameActivity activity;

	@Before
	public void setUp() {
		GameServer.start();
		// Clearing the recorded requests keeps feed lookups from matching a previous test's posts,
		// and signInForTest(null) resets sign-in to refused.
		GameServer.requests.clear();
		Session.signInForTest(null);
	}

	private void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Index 0 relies on the splash being the first dialog shown in this test.
		final Dialog splash = ShadowDialog.getShownDialogs().get(0);
		waitFor(() -> !splash.isShowing());
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls for up to 20 s, idling the main looper after each 20 ms sleep so that posted UI
		// work runs. The condition is checked before the first sleep, so one that already holds
		// returns at once.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked because the callers have no throws clause.
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void waitForToast(int string) {
		final String text = activity.getString(string);
		// Only the latest toast is compared, so a matching toast followed by another one does not
		// count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String feed(final String type) {
		// Waits until a matching request exists, then looks it up again to return it.
		waitFor(() -> feedRequest(type) != null);
		return feedRequest(type);
	}

	private static String feedRequest(String type) {
		for (String request : GameServer.requests) {
			// Needs the feed endpoint followed by a query string, and a type parameter that is
			// neither first nor last, such as "...?uid=1001&type=win&..." for type win. The first
			// match in request order is returned.
			if (request.startsWith(Config.FB_FEED_EP + "?") && request.contains("&type=" + type + "&")) {
				return request;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the connect button of the connect screen just shown and waits until it closes. */
	private void connect() {
		// Takes the latest dialog, so the caller must have just opened the connect screen.
		final Dialog screen = ShadowDialog.getLatestDialog();
		assertTrue(screen.isShowing());
		screen.findViewById(R.id.connect_button).performClick();
		waitFor(() -> !screen.isShowing());
	}

	/**
	 * Leaves the skip count as it is.
	 */
	private void setItems(long solved, long stars, long removes) {
		UserState.sharedState().getUser().setSolved(solved);
		UserState.sharedState().getUser().setStarCount(stars);
		UserState.sharedState().getUser().setDeleteCount(removes);
		UserState.sharedState().saveState();
	}

	@Test
	public void signInRefusedTellsThePlayer() {
		start();
		click(R.id.fb_button);
		// With sign-in refused, tapping the Facebook button only shows the please_login toast and
		// leaves the session closed.
		waitForToast(R.string.please_login);
		assertFalse(Session.getActiveSession().isOpened());

		// With two stars, tapping reveal opens the connect screen. There, a refused sign-in shows
		// the fb_try_again toast, keeps the screen showing, and the reveal counter reads 1.
		setItems(0, 2, 3);
		click(R.id.reveal_character);
		ShadowDialog.getLatestDialog().findViewById(R.id.connect_button).performClick();
		waitForToast(R.string.fb_try_again);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", text(R.id.reveal_character));
	}

	@Test
	public void askHelpAndLevelUpPostFeeds() {
		Session.signInForTest("1001");
		start();
		click(R.id.fb_button);
		waitForToast(R.string.asked_fd);
		assertTrue(feed("askfrd").contains("uid=1001&"));
		// signing in recorded the user's id with the SDK's "FB Connected" event
		waitFor(() -> logged("logEvent FB Connected", "fbid=1001"));

		// With 9 solved, skipping solves the tenth quiz, so a win feed goes out, and after next a
		// levelup feed for level 2.
		setItems(9, 3, 3);
		click(R.id.skip_question);
		// with the user's id known, each win is posted too
		assertTrue(feed("win").contains("uid=1001&"));
		ShadowDialog.getLatestDialog().findViewById(R.id.next_button).performClick();
		assertTrue(feed("levelup").endsWith("&level=2"));
	}

	@Test
	public void challengePostsWinShareAndGoesOn() {
		Session.signInForTest("1001");
		start();
		click(R.id.skip_question);
		Dialog winning = ShadowDialog.getLatestDialog();
		winning.findViewById(R.id.challenge_friend_button).performClick();
		waitForToast(R.string.challenged_fd);
		// The win share carries the time used with exactly two decimals, for example
		// timeUsed=3.25.
		assertTrue(feed("winshare").matches(".*&timeUsed=\\d+\\.\\d\\d"));
		// Challenging a friend closes the win dialog and moves on, so one quiz counts as solved.
		assertFalse(winning.isShowing());
		assertEquals("1", text(R.id.solved_text_view));
	}

	@Test
	public void outOfStarsRewardIsThreeRevealsOnce() {
		Session.signInForTest("1001");
		start();
		setItems(0, 2, 3);
		click(R.id.reveal_character);
		connect();
		assertEquals("4", text(R.id.reveal_character));

		// signed out again, one remove left: the reward was collected, so no screen shows
		Session.signInForTest("1001");
		setItems(0, 3, 2);
		// Keeps the latest dialog so the check after the tap shows that no new one opened.
		Dialog last = ShadowDialog.getLatestDialog();
		click(R.id.remove_character);
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertFalse(last.isShowing());
	}

	@Test
	public void outOfRemovesRewardIsThreeRemoves() {
		Session.signInForTest("1001");
		start();
		setItems(0, 3, 2);
		click(R.id.remove_character);
		connect();
		assertEquals("4", text(R.id.remove_character));
	}

	@Test
	public void evenLevelUpRewardIsTwoOfEach() {
		Session.signInForTest("1001");
		start();
		setItems(9, 3, 3);
		click(R.id.skip_question);
		ShadowDialog.getLatestDialog().findViewById(R.id.next_button).performClick();
		// the level-up screen (level 2: one remove) closes itself after 3 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		connect();
		// 3 reveals plus 2 gives 5; 3 removes plus the level-2 gift of 1 plus 2 gives 6.
		assertEquals("5", text(R.id.reveal_character));
		assertEquals("6", text(R.id.remove_character));
	}

	/**
	 * True once any captured log line, of any tag, starts with start and contains part anywhere.
	 */
	private static boolean logged(String start, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith(start) && item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
