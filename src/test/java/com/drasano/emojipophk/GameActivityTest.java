/*
 * Launches GameActivity from a launcher intent against GameServer and checks the quiz screen,
 * answering, items, level-ups, the finished screen, quiz updates, the cross-sell prompt and
 * sounds. launch replaces any running activity and waits for the splash to close. waitFor polls
 * while idling the main looper so that results posted back from worker threads get handled. Tests
 * seed counts in the shared UserState before launch, read the screen through slots and letters,
 * and compare against quizOnScreen, which derives the current quiz from the solved count.
 */
package com.drasano.emojipophk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasano.emojipophk.db.Quiz;
import com.drasano.emojipophk.db.QuizDataHandler;
import com.drasano.emojipophk.db.WordsMapHandler;
import com.drasano.emojipophk.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game as Android starts it, against the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Survives between launches within one test, so launch can tear down the previous activity.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		GameServer.start();
		GameServer.requests.clear();
		// Each test starts with the server answering; the finished-screen test switches it down.
		GameServer.down = false;
		// Reloads the user state for this application before each test.
		UserState.sharedState().initState(app);
	}

	/** Starts the game from the launcher and waits until the import closes the splash. */
	private void launch() {
		// Tears down the previous activity first, so a second launch behaves like a relaunch with
		// one game running.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, GameActivity.class);
		// Index of the next dialog to be shown, so the splash is found even when earlier launches
		// left dialogs in the list.
		int shown = ShadowDialog.getShownDialogs().size();
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		final Dialog splash = ShadowDialog.getShownDialogs().get(shown);
		waitFor(() -> !splash.isShowing());
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 1000 polls of 20 ms, about 20 s, idling the main looper after each sleep.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	private void setUser(long solved, long skips, long stars, long removes) {
		User user = UserState.sharedState().getUser();
		user.setSolved(solved);
		user.setSkipCount(skips);
		user.setStarCount(stars);
		user.setDeleteCount(removes);
		UserState.sharedState().saveState();
	}

	private Quiz quizOnScreen() {
		// The current quiz is the one at index solved in the ordered list, so 12 solved gives the
		// quiz with qid 13.
		return new QuizDataHandler(app).findOrderedNewQuiz()
				.get((int) UserState.sharedState().getUser().getSolved());
	}

	/**
	 * Collects only the Button children of each row, in row order, so the list reads left to
	 * right, row by row.
	 */
	private static List<Button> buttons(View root, int... lines) {
		List<Button> buttons = new ArrayList<Button>();
		for (int line : lines) {
			ViewGroup group = (ViewGroup) root.findViewById(line);
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof Button) {
					buttons.add((Button) group.getChildAt(i));
				}
			}
		}
		return buttons;
	}

	private List<Button> slots() {
		return buttons(activity.getWindow().getDecorView(), R.id.answer_space_line1,
				R.id.answer_space_line2, R.id.answer_space_line3);
	}

	private List<Button> letters() {
		return buttons(activity.getWindow().getDecorView(), R.id.available_answers1,
				R.id.available_answers2, R.id.available_answers3);
	}

	/**
	 * For each character, clicks the first visible letter button with that text. A character with
	 * no visible button is skipped silently, and tapped letters turn invisible, so a repeated
	 * character picks the next copy.
	 */
	private void tap(String characters) {
		for (int i = 0; i < characters.length(); i++) {
			// Splits by char, so each answer character must fit in one char.
			String c = characters.substring(i, i + 1);
			for (Button letter : letters()) {
				if (letter.getVisibility() == View.VISIBLE && letter.getText().toString().equals(c)) {
					letter.performClick();
					break;
				}
			}
		}
	}

	private String answer() {
		// Spaces in the stored answer are dropped so it matches the tapped letters and the slot
		// text.
		return quizOnScreen().getAnswer().replaceAll(" ", "");
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Empty slots add nothing, so a row of empty slots joins to "".
	 */
	private static String joined(List<Button> buttons) {
		StringBuilder sb = new StringBuilder();
		for (Button b : buttons) {
			sb.append(b.getText());
		}
		return sb.toString();
	}

	/** The showing dialog that holds the view. */
	private static Dialog dialogWith(final int id) {
		// Polls until find succeeds, then searches once more to return the dialog.
		waitFor(() -> find(id) != null);
		return find(id);
	}

	private static Dialog find(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards, so a later dialog holding the same view
		// wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private int emojiRes(ViewGroup questionArea, int i) {
		// Reads the drawable resource the emoji image was created from.
		return shadowOf(((ImageView) questionArea.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private int textColor(int style) {
		// Applies the style to a throwaway TextView to learn its text color, which slot colors are
		// compared with.
		TextView tv = new TextView(activity);
		tv.setTextAppearance(activity, style);
		return tv.getCurrentTextColor();
	}

	private long countRequests(String endpoint) {
		// Appending "?" keeps other endpoints that share this prefix out of the count.
		return GameServer.requests.stream().filter(r -> r.startsWith(endpoint + "?")).count();
	}

	@Test
	public void firstStartImportsQuizzesAndShowsTheFirstOne() {
		launch();

		ViewGroup questionArea = (ViewGroup) activity.findViewById(R.id.question_area);
		// The first quiz shows two emoji and four empty slots for its four-character answer.
		assertEquals(2, questionArea.getChildCount());
		assertEquals(R.drawable.emoji_set_13, emojiRes(questionArea, 0));
		assertEquals(R.drawable.emoji_set_14, emojiRes(questionArea, 1));
		assertEquals("畫蛇添足", answer());
		assertEquals(4, slots().size());
		assertEquals("", joined(slots()));

		List<Button> letters = letters();
		// 21 letters: the 4 answer characters plus 17 decoys.
		assertEquals(21, letters.size());
		Set<String> decoys = new HashSet<String>();
		for (Button letter : letters) {
			decoys.add(letter.getText().toString());
		}
		// remove both checks that each answer character is present and strips it, leaving only
		// decoys. The decoys must all come from the word sets of the three mappings.
		for (String c : "畫蛇添足".split("")) {
			assertTrue(c, decoys.remove(c));
		}
		Set<String> words = new HashSet<String>();
		for (String mapping : new String[] { "13", "14", "成語" }) {
			words.addAll(new WordsMapHandler(app).findByMapping(mapping).getWordSet());
		}
		assertEquals(17, decoys.size());
		assertTrue(decoys.toString(), words.containsAll(decoys));
		// no two letters of the answer stand side by side, on screen or in any other shuffle
		List<String> shuffled = new ArrayList<String>();
		for (Button letter : letters()) {
			shuffled.add(letter.getText().toString());
		}
		// Checks the order on screen, then 19 fresh shuffles from QuizQA; the twentieth shuffle is
		// made but never checked.
		for (int n = 0; n < 20; n++) {
			for (int i = 1; i < shuffled.size(); i++) {
				assertFalse(shuffled.toString(), "畫蛇添足".contains(shuffled.get(i - 1)) && "畫蛇添足".contains(shuffled.get(i)));
			}
			shuffled = new QuizQA(Config.LANG, quizOnScreen(), activity).getAnswerList();
		}

		assertEquals("0", text(R.id.solved_text_view));
		assertEquals(activity.getString(R.string.level) + " 1", text(R.id.lv_text_view));
		// A new user starts at level 1 with 3 of each item.
		assertEquals("3", text(R.id.skip_question));
		assertEquals("3", text(R.id.reveal_character));
		assertEquals("3", text(R.id.remove_character));
	}

	@Test
	public void rightAnswerWinsAndNextShowsTheNextQuizAndSolvedSurvivesRelaunch() {
		launch();
		String answer = answer();
		tap(answer);

		// A correct fill opens the win dialog with the epic image and its own copy of the answer
		// rows.
		Dialog win = dialogWith(R.id.next_button);
		assertEquals(View.VISIBLE, win.findViewById(R.id.congrat_epic_image).getVisibility());
		assertEquals(View.GONE, win.findViewById(R.id.congrat_cool_image).getVisibility());
		assertTrue(((TextView) win.findViewById(R.id.finish_time_text)).getText().length() > 0);
		assertEquals(answer, joined(buttons(win.getWindow().getDecorView(), R.id.answer_space_line1,
				R.id.answer_space_line2, R.id.answer_space_line3)));
		// Solved is already stored before next is pressed.
		assertEquals(1, UserState.sharedState().getUser().getSolved());

		win.findViewById(R.id.next_button).performClick();
		assertFalse(win.isShowing());
		assertEquals("1", text(R.id.solved_text_view));
		ViewGroup questionArea = (ViewGroup) activity.findViewById(R.id.question_area);
		assertEquals(R.drawable.emoji_set_4, emojiRes(questionArea, 0));
		assertEquals("", joined(slots()));

		// The relaunch reads the saved solved count and shows the second quiz again.
		launch();
		assertEquals("1", text(R.id.solved_text_view));
		questionArea = (ViewGroup) activity.findViewById(R.id.question_area);
		assertEquals(R.drawable.emoji_set_4, emojiRes(questionArea, 0));
	}

	@Test
	public void wrongAnswerIsMarkedAndATappedSlotGivesItsLetterBack() {
		launch();
		// Reversing the four-character answer gives a wrong fill made only of answer letters.
		String wrong = new StringBuilder(answer()).reverse().toString();
		tap(wrong);
		List<Button> slots = slots();
		assertEquals(wrong, joined(slots));
		int wrongColor = textColor(R.style.answer_space_wrong_text);
		for (Button slot : slots) {
			assertEquals(wrongColor, slot.getCurrentTextColor());
		}
		assertNull(find(R.id.next_button));

		// Emptying one slot shows its letter again. Three letters are still in slots, so 21 - 3 =
		// 18 are visible, and the other slots lose the wrong color.
		slots.get(0).performClick();
		assertEquals("", slots.get(0).getText().toString());
		assertEquals(textColor(R.style.answer_space_text), slots.get(1).getCurrentTextColor());
		int visible = 0;
		for (Button letter : letters()) {
			if (letter.getVisibility() == View.VISIBLE) {
				visible++;
			}
		}
		assertEquals(18, visible);
	}

	@Test
	public void revealPutsARightLetterInAndSpendsAStar() {
		launch();
		String answer = answer();
		activity.findViewById(R.id.reveal_character).performClick();

		int filled = 0;
		List<Button> slots = slots();
		// Exactly one slot is filled, and it holds the answer character for its own position.
		for (int i = 0; i < slots.size(); i++) {
			String c = slots.get(i).getText().toString();
			if (c.length() > 0) {
				filled++;
				assertEquals(answer.substring(i, i + 1), c);
			}
		}
		assertEquals(1, filled);
		assertEquals("2", text(R.id.reveal_character));
		assertEquals(2, UserState.sharedState().getUser().getStarCount());
	}

	@Test
	public void removeHidesDecoysUntilNoneIsLeft() {
		// 30 removes lets every decoy go with some left: 21 - 4 = 17 taps leave 13.
		setUser(0, 3, 3, 30);
		launch();
		String answer = answer();
		for (int i = 0; i < 21 - answer.length(); i++) {
			activity.findViewById(R.id.remove_character).performClick();
		}
		for (Button letter : letters()) {
			boolean inAnswer = answer.contains(letter.getText());
			assertEquals(letter.getText().toString(), inAnswer, letter.getVisibility() == View.VISIBLE);
		}
		assertEquals("13", text(R.id.remove_character));

		// With no decoy left, the tap shows the no_more_remove toast and spends nothing.
		activity.findViewById(R.id.remove_character).performClick();
		assertEquals(activity.getString(R.string.no_more_remove), ShadowToast.getTextOfLatestToast());
		assertEquals(13, UserState.sharedState().getUser().getDeleteCount());
	}

	@Test
	public void skipSolvesTheQuizAndSpendsASkip() {
		launch();
		activity.findViewById(R.id.skip_question).performClick();
		assertNotNull(dialogWith(R.id.next_button));
		assertEquals("2", text(R.id.skip_question));
		assertEquals(1, UserState.sharedState().getUser().getSolved());
	}

	@Test
	public void anItemAtZeroOpensTheShopForItsType() {
		// With every item at 0, each button opens the shop for a result with its type extra
		// instead of acting, so solved stays 0.
		setUser(0, 0, 0, 0);
		launch();
		int[] items = { R.id.skip_question, R.id.reveal_character, R.id.remove_character };
		String[] types = { "skip", "reveal", "remove" };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());
			assertEquals(types[i], shop.getStringExtra("type"));
		}
		assertEquals(0, UserState.sharedState().getUser().getSolved());
	}

	@Test
	public void tenthSolveShowsTheLevelUpGiftThenTheNextQuiz() {
		// With 9 solved, the tenth solve reaches level 2, whose gift is a remove, not a star.
		setUser(9, 3, 3, 3);
		launch();
		tap(answer());
		dialogWith(R.id.next_button).findViewById(R.id.next_button).performClick();

		Dialog levelup = dialogWith(R.id.levelup_text);
		assertEquals("2", ((TextView) levelup.findViewById(R.id.levelup_text)).getText().toString());
		assertEquals(View.VISIBLE, levelup.findViewById(R.id.deletegift_image).getVisibility());
		assertFalse(levelup.findViewById(R.id.stargift_image).getVisibility() == View.VISIBLE);
		assertEquals(2, UserState.sharedState().getUser().getLv());

		// The level-up dialog closes itself after 3 s of looper time. The remove is added (3 + 1 =
		// 4) and solved index 10 brings quiz 11 on screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(levelup.isShowing());
		assertEquals("4", text(R.id.remove_character));
		assertEquals(activity.getString(R.string.level) + " 2", text(R.id.lv_text_view));
		assertEquals("11", quizOnScreen().getQid());
		assertEquals(R.drawable.emoji_set_21,
				emojiRes((ViewGroup) activity.findViewById(R.id.question_area), 0));
	}

	/**
	 * Counts the showing dialogs that contain the view.
	 */
	private static long showing(int id) {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).count();
	}

	@Test
	public void lastSolveShowsTheFinishedScreenFromTheServersAnswer() {
		// 12 solved puts the last quiz, qid 13, on screen.
		setUser(12, 3, 3, 3);
		launch();
		assertEquals("13", quizOnScreen().getQid());
		// downloads wait until the test lets them go
		final CountDownLatch download = new CountDownLatch(1);
		// Each AsyncTask runs on its own thread, which waits up to 5 s for the latch, so the
		// finished screen can be checked before its icon download completes.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try {
				download.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			r.run();
		}).start());
		tap(answer());
		dialogWith(R.id.next_button).findViewById(R.id.next_button).performClick();

		Dialog finished = dialogWith(R.id.xsell_name);
		assertEquals("成語接龍", ((TextView) finished.findViewById(R.id.xsell_name)).getText().toString());
		// the screen shows while its icon is still downloading
		ImageView icon = (ImageView) finished.findViewById(R.id.xsell_icon);
		assertNull(icon.getDrawable());
		download.countDown();
		waitFor(() -> icon.getDrawable() != null);
		// Exactly one finish request so far.
		assertEquals(1, countRequests(Config.XSELL_FINISH_EP));

		// back in the game with the server down: the re-import shows the plain finished screen,
		// in place of the one before
		GameServer.down = true;
		// Pausing and resuming sends a second finish request; the wait ends once that request is
		// counted and the newest shown dialog holds go_button.
		controller.pause().resume();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		waitFor(() -> countRequests(Config.XSELL_FINISH_EP) == 2
				&& shown.get(shown.size() - 1).findViewById(R.id.go_button) != null);
		// Only the plain screen is showing afterwards, and the cross-sell screen has closed.
		assertEquals(1, showing(R.id.go_button));
		assertEquals(0, showing(R.id.xsell_name));
	}

	@Test
	public void quizUpdateFromTheServerAddsAndUpdatesQuizzes() {
		launch();
		assertEquals(1, countRequests(Config.QUIZ_UPDATE_EP));
		// The update request carries current_version=2 and the app id. Afterwards 13 quizzes
		// exist, quiz 13 has its answer and quiz 11 shows the display "{2} {2}".
		assertTrue(GameServer.requests.contains(Config.QUIZ_UPDATE_EP + "?current_version=2&appid="
				+ Config.SWAVES_APPID));
		QuizDataHandler quizzes = new QuizDataHandler(app);
		assertEquals(13, quizzes.getGlobalQuizCount());
		assertEquals("花好月圓", quizzes.findQuizByQid("13").getAnswer());
		assertEquals("{2} {2}", quizzes.findQuizByQid("11").getDisplay());
	}

	@Test
	public void crossSellPromptShowsAtMostOncePerSixHours() {
		// Taken before launch so the expiry bounds cover the moment the prompt was set up.
		long start = System.currentTimeMillis();
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.enjoy_download, "成語接龍"),
				shadowOf(prompt).getMessage().toString());
		long expiry = app.getSharedPreferences("GameActivity", Context.MODE_PRIVATE).getLong("XSELL_PROMPT_EXPIRY", 0);
		// The expiry must be 6 h (21,600,000 ms) after some moment between start and now.
		assertTrue(expiry >= start + 6 * 3600 * 1000 && expiry <= System.currentTimeMillis() + 6 * 3600 * 1000);

		// A second launch within the window must not fetch the cross-sell again, so the request
		// count stays at 1.
		launch();
		ShadowLooper.idleMainLooper();
		assertEquals(1, countRequests(Config.XSELL_EP));
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
		// Sound is off at launch. The second tap, after sound is switched on without a relaunch,
		// shows the setting is read on each click.
		UserState.sharedState().getUser().setSound(0);
		UserState.sharedState().saveState();
		launch();
		// soundPool is private, so it is read by reflection to let the shadow report which
		// resources were played.
		Field field = GameActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool sounds = (SoundPool) field.get(activity);
		String answer = answer();

		tap(answer.substring(0, 1));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.click_down));

		UserState.sharedState().getUser().setSound(1);
		tap(answer.substring(1, 2));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click_down));
	}
}
