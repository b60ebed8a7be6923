/*
 * Sells consumable packs of one kind of game item, chosen by the "type" extra ("reveal", "skip" or
 * "remove"), through Google Play in-app billing driven by IabHelper. onCreate shows a shared
 * progress dialog, loads the item list and amounts for the type from IAPHelper, and starts billing
 * setup. A successful setup queries the inventory, and that callback fills the price rows.
 * Clicking a row launches the purchase flow; a finished purchase is consumed, and a successful
 * consume adds the item's amount to UserState, saves it and refreshes GameActivity. For "remove",
 * the first row after the priced items can instead grant one free item for watching a rewarded ad.
 */
package com.drasano.emojipophk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasano.SWaves;
import com.drasano.emojipophk.ads.SWavesAds;
import com.drasano.emojipophk.utils.IabHelper;
import com.drasano.emojipophk.utils.IabResult;
import com.drasano.emojipophk.utils.Inventory;
import com.drasano.emojipophk.utils.Purchase;
import com.drasano.emojipophk.utils.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * The Activity of In-App Purchasing.
 */
public class PurchaseActivity extends Activity {

	private IabHelper mHelper;
	private Button cancelButton;

	/**
	 * Passed to launchPurchaseFlow; onActivityResult forwards every result to mHelper, which
	 * handles the ones carrying this code.
	 */
	private int RC_REQUEST = 1010; // IAB Billing API request code
	static final String TAG = "PurchaseActivity";

	/**
	 * Compared against "reveal", "skip" and "remove"; in updateUI any other value gets the remove
	 * title and trash background.
	 */
	private String type;
	private TextView purchaseTitle;
	/**
	 * Filled by updateUI; index i in rows, rowItems and rowPrices refers to the same row and to
	 * itemList.get(i).
	 */
	private List<TextView> rowItems;
	private List<TextView> rowPrices;
	private List<LinearLayout> rows;

	/**
	 * itemList order decides row order; itemMapping maps each SKU to the count added to the user
	 * when that SKU is consumed.
	 */
	private List<String> itemList;
	private HashMap<String, Integer> itemMapping;

	/**
	 * Stored by the inventory callback so updateUI can read SKU details and prices.
	 */
	private Inventory refInventory;

	/**
	 * Built lazily by prepareAndShowFreeItemScreen and reused; the ad listener's onClose dismisses
	 * it.
	 */
	private Dialog freeItemScreen;
	private SWavesAds ads;

	/**
	 * Shown here and on every purchase click; dismissed on billing failures, after the inventory
	 * fills the rows, and after a consume if the activity is not finishing.
	 */
	private ProgressDialog pD;

	/*
	 * Set up the layout, the item list and the IAB helper.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		pD = new ProgressDialog(this);
		pD.setMessage("Loading...");
		pD.show();

		// get which type of item is being passed.
		type = getIntent().getExtras().getString("type");

		// initPackage must set itemList and itemMapping before the billing callbacks started by
		// initIAB read them.
		this.initPackage();
		this.initIAB();
		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Get the items list by which type is passed.
	 */
	public void initPackage() {
		itemList = IAPHelper.getList(type);
		itemMapping = IAPHelper.getMap(type);
	}

	/*
	 * Init IAB Helper with Public Key from Google Play Console.
	 */
	public void initIAB() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, IAPHelper.IAP_BASE64_ENCODED_PUBLIC_KEY);

		// enable debug logging (for a production application, you should set
		// this to false).
		// (debug logging is helpful to see details of purchase flow)
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On failure the inventory is never queried, so no row gets a click listener and
				// only the cancel button does anything.
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing" + result);
					pD.dismiss();
					return;
				}

				// The true argument also fetches SKU details, which updateUI needs for the
				// displayed prices.
				mHelper.queryInventoryAsync(true, IAPHelper.ITEM_LIST,
						mGotInventoryListener);
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
				complain("Problem setting up in-app billing" + result);
				pD.dismiss();
				return;
			}

			refInventory = inventory;

			// Owned items of this type whose payload is non-null are consumed now, so
			// mConsumeFinishedListener credits them to the user.
			for (String itemID : itemList) {

				Purchase currentPurchase = inventory.getPurchase(itemID);
				if (currentPurchase != null
						&& verifyDeveloperPayload(currentPurchase)) {
					PurchaseActivity.this.mHelper
							.consumeAsync(inventory.getPurchase(itemID),
									mConsumeFinishedListener);
				}
			}

			// Runs without waiting for the consumes started above.
			updateUI();
			pD.dismiss();
		}
	};

	/*
	 * Fill the item rows with the amounts and prices from the inventory.
	 */
	private void updateUI() {

		purchaseTitle = (TextView) findViewById(R.id.purchase_title);
		LinearLayout rowItem1 = (LinearLayout) findViewById(R.id.row_item_1);
		LinearLayout rowItem2 = (LinearLayout) findViewById(R.id.row_item_2);
		LinearLayout rowItem3 = (LinearLayout) findViewById(R.id.row_item_3);
		LinearLayout rowItem4 = (LinearLayout) findViewById(R.id.row_item_4);
		LinearLayout rowItem5 = (LinearLayout) findViewById(R.id.row_item_5);

		TextView rowItem1Item = (TextView) findViewById(R.id.row_item_1_item);
		TextView rowItem1Price = (TextView) findViewById(R.id.row_item_1_price);
		TextView rowItem2Item = (TextView) findViewById(R.id.row_item_2_item);
		TextView rowItem2Price = (TextView) findViewById(R.id.row_item_2_price);
		TextView rowItem3Item = (TextView) findViewById(R.id.row_item_3_item);
		TextView rowItem3Price = (TextView) findViewById(R.id.row_item_3_price);
		TextView rowItem4Item = (TextView) findViewById(R.id.row_item_4_item);
		TextView rowItem4Price = (TextView) findViewById(R.id.row_item_4_price);
		TextView rowItem5Item = (TextView) findViewById(R.id.row_item_5_item);
		TextView rowItem5Price = (TextView) findViewById(R.id.row_item_5_price);

		rows = new ArrayList<LinearLayout>();
		rows.add(rowItem1);
		rows.add(rowItem2);
		rows.add(rowItem3);
		rows.add(rowItem4);
		rows.add(rowItem5);

		rowItems = new ArrayList<TextView>();
		rowItems.add(rowItem1Item);
		rowItems.add(rowItem2Item);
		rowItems.add(rowItem3Item);
		rowItems.add(rowItem4Item);
		rowItems.add(rowItem5Item);

		rowPrices = new ArrayList<TextView>();
		rowPrices.add(rowItem1Price);
		rowPrices.add(rowItem2Price);
		rowPrices.add(rowItem3Price);
		rowPrices.add(rowItem4Price);
		rowPrices.add(rowItem5Price);

		int rowBgResId;
		if (type.equals("reveal")) {
			purchaseTitle.setText(getString(R.string.reveal_letter));
			rowBgResId = R.drawable.purchase_star_button;
		} else if (type.equals("skip")) {
			purchaseTitle.setText(getString(R.string.skip));
			rowBgResId = R.drawable.purchase_skip_button;
		} else {
			purchaseTitle.setText(getString(R.string.remove_letter));
			rowBgResId = R.drawable.purchase_trash_button;
		}

		int i;

		// Rows whose SKU has no details keep their layout defaults and get no listener; after the
		// loop i equals itemList.size(), the first unused row.
		for (i = 0; i < itemList.size(); i++) {
			String itemID = itemList.get(i);

			SkuDetails details = refInventory.getSkuDetails(itemID);

			if (details != null) {
				// The tag is the itemList index that purchaseClickListener reads back.
				rows.get(i).setTag(i);
				rows.get(i).setOnClickListener(purchaseClickListener);
				rows.get(i).setBackgroundResource(rowBgResId);
				// For example, a SKU mapped to 5 shows "+5".
				rowItems.get(i).setText("+" + String.valueOf(itemMapping.get(itemID)));
				rowPrices.get(i).setText(details.getPrice());
			}
		}

		// offer a free trash on the next free row
		if (i < 5 && type.equals("remove")) {
			
			final LinearLayout freeItem = rows.get(i);
			
			ads = new SWavesAds();
			ads.init(this);
			ads.setDebug(DebugState.sharedState().isDebug());
			// The listener is attached before the availability check, so reward and close events
			// from showIncentive reach it.
			ads.setListener(new SWavesAds.EventListener() {

				@Override
				public void onReward() {
					Log.i(TAG, "Ad Reward");
					// Grants exactly one item, saves, hides this row and updates the game screen
					// through GameActivity's static reference.
					if (type.equals("reveal")) {
						UserState.sharedState().getUser().setStarCount(UserState.sharedState().getUser().getStarCount() + 1);
						Toast.makeText(PurchaseActivity.this, R.string.get_free_reveal_msg, Toast.LENGTH_LONG).show();
					} else if (type.equals("remove")) {
						UserState.sharedState().getUser().setDeleteCount(UserState.sharedState().getUser().getDeleteCount() + 1);
						Toast.makeText(PurchaseActivity.this, R.string.get_free_remove_msg, Toast.LENGTH_LONG).show();
					}
					UserState.sharedState().saveState();
					freeItem.setVisibility(View.GONE);
					GameActivity._activity.hideFreeItemButton();
					GameActivity._activity.refreshItems();
				}

				@Override
				public void onOpen() {
					Log.i(TAG, "Ad Open");
				}

				@Override
				public void onClose() {
					Log.i(TAG, "Ad Close");
					// Closing the ad also closes the free-item dialog that launched it.
					if (freeItemScreen != null) {
						freeItemScreen.dismiss();
					}
				}
				
			});
			
			// If it has ads
			if (ads.hasIncentiveAds()) {
								
				rows.get(i).setTag(i);
				rows.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						prepareAndShowFreeItemScreen();
					}
				});
				if (type.equals("reveal")) {
					rows.get(i).setBackgroundResource(R.drawable.free_star_button);
				} else {
					rows.get(i).setBackgroundResource(R.drawable.free_trash_button);
				}
				rowItems.get(i).setText("+1");
				rowPrices.get(i).setText("FREE");
				i++;
			}

		}
	}

	View.OnClickListener purchaseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tag set in updateUI, so idx indexes itemList.
			final int idx = (Integer) v.getTag();
			// An empty string is non-null, so verifyDeveloperPayload accepts the purchase this
			// flow returns.
			String payload = "";
			pD.show();
			PurchaseActivity.this.mHelper.launchPurchaseFlow(PurchaseActivity.this,
					itemList.get(idx), RC_REQUEST, mPurchaseFinishedListener,
					payload);

		}
	};

	// Callback when an IAP purchase is finished.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// A failed result includes a purchase the user cancelled.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				pD.dismiss();
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			// Consumes only when the SKU belongs to this screen's list.
			for (String itemID : itemList) {
				if (purchase.getSku().equals(itemID)) {
					PurchaseActivity.this.mHelper.consumeAsync(purchase,
							mConsumeFinishedListener);
				}
			}

			// Finishes at once; the consume callback arrives afterwards, which is why it checks
			// isFinishing before dismissing pD.
			finish();
		}
	};

	// On successful consumption, add the bought amount to the user's items.
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// Stays -1 when the consume failed or the SKU is not in itemList, and is then only
			// logged.
			int amount = -1;

			if (result.isSuccess()) {
				// update data
				for (String itemID : itemList) {
					if (purchase.getSku().equals(itemID)) {
						// With amount 10 and 3 stars owned, the new star count is 13; any
						// successful consume also marks the user as paid.
						amount = itemMapping.get(itemID);
						if (type.equals("reveal")) {
							long newStarCount = UserState.sharedState().getUser().getStarCount()
									+ amount;
							UserState.sharedState().getUser()
									.setStarCount(newStarCount);
							UserState.sharedState().getUser().setPaidUser(1l);

						} else if (type.equals("skip")) {
							long newSkipCount = UserState.sharedState().getUser().getSkipCount()
									+ amount;
							UserState.sharedState().getUser()
									.setSkipCount(newSkipCount);
							UserState.sharedState().getUser().setPaidUser(1l);

						} else if (type.equals("remove")) {
							long newDeleteCount = UserState.sharedState().getUser().getDeleteCount()
									+ amount;
							UserState.sharedState().getUser()
									.setDeleteCount(newDeleteCount);
							UserState.sharedState().getUser().setPaidUser(1l);
						}

						// Save and refresh happen only for the matching SKU; break stops at the
						// first match.
						UserState.sharedState().saveState();
						GameActivity._activity.refreshItems();
						break;
					}
				}			
				
				// Track shop purchases
				SWaves.sharedAPI().trackShopPurchase(purchase.getSku(), 1.0f);
				HashMap<String, String> info = new HashMap<String, String>();
				// Records how many questions the user had solved at purchase time.
				info.put("question", Long.toString(UserState.sharedState().getUser().getSolved()));
				info.put("sku", purchase.getSku());
				
				SWaves.sharedAPI().recordEvent("Purchase", info);

			} else {
				complain("Error while consuming: " + result);
			}

			Log.d(TAG, "Done with amount: " + amount);

			// The purchase listener may already have called finish, so pD is dismissed only while
			// the activity is still running.
			if (!isFinishing()) {
				pD.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Accepts any purchase whose payload is non-null, including the empty payload sent by
		// purchaseClickListener.
		String payload = p.getDeveloperPayload();
		return (payload != null);
	}

	/*
	 * Show a alert dialog with a message.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/*
	 * Show failed purchase message with error code.
	 */
	void complain(String message) {
		// Logs the raw message, then shows it with an "Error: " prefix in an OK-only dialog.
		Log.e(TAG, message);
		alert("Error: " + message);
	}

	private void prepareAndShowFreeItemScreen() {
		// The dialog is built once; later calls only reset its image and button listeners before
		// showing it again.
		if (freeItemScreen == null) {
			freeItemScreen = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			freeItemScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			freeItemScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			freeItemScreen.setContentView(R.layout.free_item_screen);
		}
		
		ImageView dialog = (ImageView) freeItemScreen.findViewById(R.id.dialog);
		// Only "reveal" and "remove" set an image; other types keep the image already on the
		// dialog.
		if (this.type.equals("reveal")) {
			dialog.setImageResource(R.drawable.free_star_dialog);
		} else if (this.type.equals("remove")) {
			dialog.setImageResource(R.drawable.free_trash_dialog);
		}
		
		Button watchBtn = (Button) freeItemScreen.findViewById(R.id.watch_button);
		watchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ads exists here because this dialog is only reachable from the free row set up
				// after ads was created.
				ads.showIncentive();
			}
		});
		Button closeBtn = (Button) freeItemScreen.findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeItemScreen.dismiss();
			}
		});
		freeItemScreen.show();
	}
}
