package com.drasano.emojipophk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import net.iharder.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing through Google Play's billing service: setup, the inventory query, the purchase
 * flow (the store's purchase screen answers through the activity's onActivityResult, which hands
 * it to handleActivityResult) and consumption. Listeners are called on the UI thread.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	/**
	 * Every listener runs on the main looper, including the BillingService calls inside the posted
	 * queries and consumption.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The app's public key (base64, X.509) that the store's purchase signatures are verified with
	String mSignatureBase64;

	// The purchase flow in progress
	int mRequestCode;
	/**
	 * Only one flow is held. A second launch overwrites the first's code and listener.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * base64PublicKey is the app's licence key, to verify the store's purchase signatures with.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// ctx is not kept.
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Setup always reports success. The result is posted, so the listener never runs inside
	 * startSetup.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Queries the purchases owned whose signature verifies and, if querySkuDetails, the details of
	 * moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					List<String> purchases = BillingService.getPurchases();
					List<String> signatures = BillingService.getPurchaseSignatures();
					// Purchases and signatures are paired by index. A purchase that fails
					// verification is logged and left out, not reported as an error.
					for (int i = 0; i < purchases.size(); i++) {
						if (verifyPurchase(purchases.get(i), signatures.get(i))) {
							inv.addPurchase(new Purchase(purchases.get(i)));
						} else {
							logDebug("Purchase signature verification failed, not added: " + purchases.get(i));
						}
					}
					// moreSkus is read only when querySkuDetails is true.
					if (querySkuDetails) {
						for (String data : BillingService.getSkuDetails(moreSkus)) {
							inv.addSkuDetails(new SkuDetails(data));
						}
					}
				} catch (JSONException e) {
					// A parse error ends the query. Purchases added before it stay in the
					// inventory handed to the listener.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				logDebug("Query inventory: " + result);
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * Opens the store's purchase screen for sku; its answer comes back to act's onActivityResult
	 * with requestCode, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		// Stored before the store screen opens, since its answer arrives only after this method
		// returns.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(BillingService.getBuyIntent(act, sku, extraData), requestCode);
	}

	/**
	 * Handles the store's answer to the purchase flow: true if it was one.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives with no flow pending, is left to
		// the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so each flow is answered once.
		mPurchaseListener = null;

		// A missing response code counts as OK, but resultCode must still be RESULT_OK.
		int response = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			logDebug("Purchase failed. Result code: " + resultCode + ", response: " + response);
			// A failed purchase gives a null Purchase.
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
		Purchase purchase;
		try {
			purchase = new Purchase(purchaseData);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		if (!verifyPurchase(purchaseData, data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE))) {
			logDebug("Purchase signature verification FAILED for sku " + purchase.getSku());
			// The parsed purchase still reaches the listener with a failure result. The caller
			// must check the result before granting anything.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				// Runs on the UI thread. The response code goes straight into the result.
				int response = BillingService.consumePurchase(purchase.getToken());
				IabResult result = response == BILLING_RESPONSE_RESULT_OK
						? new IabResult(response, "Successful consume of sku " + purchase.getSku())
						: new IabResult(response, "Error consuming sku " + purchase.getSku());
				logDebug(result.toString());
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Whether signature (base64) is the store's SHA1withRSA signature of signedData under the app's
	 * key; false with no key, a key that doesn't decode, or a missing or wrong signature.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		// With no key or no signature the check fails before any crypto runs.
		if (mSignatureBase64 == null || mSignatureBase64.length() == 0 || signature == null
				|| signature.length() == 0) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64))));
			// The signature covers the UTF-8 bytes exactly as received, so signedData must be the
			// unparsed JSON string.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			Log.e(mDebugTag, "Signature verification failed", e);
			return false;
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}
}
