/*
 * Tests the in-app shop, PurchaseActivity, as the game opens it. startGame seeds the saved counts
 * in the UserState preferences, launches GameActivity and waits until the free item button has its
 * click listener. openShop taps an item button at zero and builds the shop from the intent started
 * for a result. storeAnswers runs the store's BuyActivity and feeds its result back to the shop.
 * BillingService and AdColony hold static switches for payment and video readiness, reset after
 * each test, and Flurry events are read back from the log.
 */
package com.drasano.emojipophk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BuyActivity;
import com.drasano.XSellOverlay;
import com.drasano.emojipophk.server.GameServer;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	/**
	 * Count and price views of the five shop rows in row order; row i shows pack i of a type's
	 * list.
	 */
	static final int[] ITEMS = { R.id.row_item_1_item, R.id.row_item_2_item, R.id.row_item_3_item,
			R.id.row_item_4_item, R.id.row_item_5_item };
	static final int[] PRICES = { R.id.row_item_1_price, R.id.row_item_2_price, R.id.row_item_3_price,
			R.id.row_item_4_price, R.id.row_item_5_price };

	@After
	public void tearDown() {
		// These are static switches, so each test ends with payment off and no video ready for the
		// next one.
		BillingService.setPaid(false);
		AdColony.setVideoReady(false);
	}

	private static void idle() {
		// Runs everything due on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static User user() {
		return UserState.sharedState().getUser();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first event the SDK handed to Flurry that starts so. */
	private static String flurryLog(String prefix) {
		// Returns "" when no event has the prefix, which tests use to check that nothing was
		// logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			if (item.msg.startsWith(prefix)) {
				return item.msg;
			}
		}
		return "";
	}

	/** Launches the game for a user with these solved and item counts; returns once the quiz shows. */
	private static GameActivity startGame(long solved, long items) throws Exception {
		GameServer.start();
		// One items value sets the skip, star and remove counts alike; commit writes them before
		// the game reads them at launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserState", Context.MODE_PRIVATE).edit()
				.putLong("solved", solved).putLong("skipCount", items).putLong("starCount", items)
				.putLong("deleteCount", items).commit();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Waits up to 500 rounds of 20 ms for the free item button to get its listener, which
		// marks the game as started.
		for (int i = 0; i < 500 && !game.findViewById(R.id.free_item_button).hasOnClickListeners(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(game.findViewById(R.id.free_item_button).hasOnClickListeners());
		return game;
	}

	/** Taps an item button with no items left; opens the shop it starts with request code 100. */
	private static PurchaseActivity openShop(GameActivity game, int button) {
		game.findViewById(button).performClick();
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Item buttons start the shop for a result with request code 100.
		assertEquals(100, started.requestCode);
		PurchaseActivity shop = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
		idle();
		return shop;
	}

	/** Runs the store's purchase screen that the shop opened, and hands its answer to the shop. */
	private static void storeAnswers(PurchaseActivity shop) {
		Intent buy = shadowOf(shop).getNextStartedActivityForResult().intent;
		// Only onCreate runs; the store's result code and intent are then handed to the shop as
		// its returned result.
		Activity store = Robolectric.buildActivity(BuyActivity.class, buy).create().get();
		shadowOf(shop).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		idle();
	}

	@Test
	public void shopListsEachTypesPacksWithStorePricesAndCancelCloses() throws Exception {
		Properties catalogue = new Properties();
		// Expected prices come from the billing catalogue, keyed by SKU.
		catalogue.load(BillingService.class.getResourceAsStream("catalogue.properties"));
		GameActivity game = startGame(11, 0);
		String[] types = { "reveal", "skip", "remove" };
		int[] buttons = { R.id.reveal_character, R.id.skip_question, R.id.remove_character };
		int[] titles = { R.string.reveal_letter, R.string.skip, R.string.remove_letter };
		PurchaseActivity shop = null;
		for (int t = 0; t < 3; t++) {
			shop = openShop(game, buttons[t]);
			assertEquals(game.getString(titles[t]), text(shop, R.id.purchase_title));
			List<String> packs = IAPHelper.getList(types[t]);
			// The remove shop lists 4 packs, leaving row 5 for the free video; the other two types
			// list 5.
			assertEquals(t == 2 ? 4 : 5, packs.size());
			for (int i = 0; i < packs.size(); i++) {
				// Each row shows "+" with the amount mapped for that SKU, and the catalogue price
				// of the SKU.
				assertEquals("+" + IAPHelper.getMap(types[t]).get(packs.get(i)), text(shop, ITEMS[i]));
				assertEquals(catalogue.getProperty(packs.get(i)), text(shop, PRICES[i]));
			}
			shop.findViewById(R.id.cancel_button).performClick();
			assertTrue(shop.isFinishing());
		}
		// With no rewarded video ready, the remove shop's free row stays blank and the game's free
		// item button stays hidden.
		assertEquals("", text(shop, R.id.row_item_5_item));
		// 8 s of looper time passes the point, after 7 s and by 8 s, at which a ready video makes
		// the free button visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(View.GONE, game.findViewById(R.id.free_item_button).getVisibility());
	}

	@Test
	public void buyingAPackNeedsPaymentAndAVerifiedSignature() throws Exception {
		GameActivity game = startGame(0, 0);
		PurchaseActivity shop = openShop(game, R.id.skip_question);

		// Unpaid: the purchase errors, the shop stays open and nothing is granted.
		shop.findViewById(R.id.row_item_2).performClick();
		storeAnswers(shop);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertFalse(shop.isFinishing());
		assertEquals(0, user().getSkipCount());
		assertEquals(0, user().getPaidUser());

		// Paid, but the store's answer carries no signature that the app's key (none is set) verifies:
		// refused, nothing consumed or granted, and the owned purchase stays out of the next inventory.
		int owned = BillingService.getPurchases().size();
		// owned is counted before the paid attempt, so a growth of exactly one shows the refused
		// purchase stayed owned in the store.
		BillingService.setPaid(true);
		shop.findViewById(R.id.row_item_2).performClick();
		storeAnswers(shop);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Signature verification failed for sku skip_10 (response: -1003)"));
		assertFalse(shop.isFinishing());
		// Reopening the shop queries the inventory again.
		openShop(game, R.id.skip_question);
		assertEquals(owned + 1, BillingService.getPurchases().size());
		assertEquals(0, user().getSkipCount());
		assertEquals(0, user().getPaidUser());
		// Neither purchase event reached Flurry.
		assertEquals("", flurryLog("logEvent Purchased "));
		assertEquals("", flurryLog("logEvent Purchase "));
		assertEquals("0", text(game, R.id.skip_question));
	}

	@Test
	public void rewardedVideoGivesOneRemoveFromTheGameAndTheShop() throws Exception {
		AdColony.setVideoReady(true);
		GameActivity game = startGame(11, 0);
		View free = game.findViewById(R.id.free_item_button);
		// With a video ready, the free button appears after 7 s and by 8 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.GONE, free.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, free.getVisibility());

		free.performClick();
		Dialog screen = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.watch_button).performClick();
		// Watching grants one remove, shows the toast, closes the screen and hides the free
		// button.
		assertEquals(1, user().getDeleteCount());
		assertEquals(game.getString(R.string.get_free_remove_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isShowing());
		assertEquals(View.GONE, free.getVisibility());

		// The remove shop offers the next video on its free row, after its 4 packs.
		AdColony.setVideoReady(true);
		// The video is made ready again and the removes set to 0, so the remove button opens the
		// shop with its free row.
		user().setDeleteCount(0);
		PurchaseActivity shop = openShop(game, R.id.remove_character);
		assertEquals("+1", text(shop, R.id.row_item_5_item));
		assertEquals("FREE", text(shop, R.id.row_item_5_price));
		shop.findViewById(R.id.row_item_5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.watch_button).performClick();
		assertEquals(1, user().getDeleteCount());
		assertEquals("1", text(game, R.id.remove_character));
		// After the free remove, row 5 hides and the game's counter also reads 1.
		assertEquals(View.GONE, shop.findViewById(R.id.row_item_5).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void crossSellOverlayOpensAfterTheSixthSolveNotTheSeventh() throws Exception {
		GameActivity game = startGame(5, 2);
		// Starting from 5 solved, skips solve the 6th and 7th quizzes; after each one the started
		// intents are scanned, and the overlay must appear after the 6th only.
		for (int solved = 6; solved <= 7; solved++) {
			game.findViewById(R.id.skip_question).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			ShadowDialog.getLatestDialog().findViewById(R.id.next_button).performClick();
			assertEquals(solved, user().getSolved());
			Intent started = shadowOf(game).getNextStartedActivity();
			// Skips other started activities until the overlay is found or the queue is empty.
			while (started != null && !XSellOverlay.class.getName().equals(started.getComponent().getClassName())) {
				started = shadowOf(game).getNextStartedActivity();
			}
			if (solved == 6) {
				assertNotNull(started);
			} else {
				assertNull(started);
			}
		}
	}
}
