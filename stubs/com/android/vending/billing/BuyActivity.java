// Stands in for Google Play's purchase screen (part of Google Play's billing service): it answers
// at once with what BillingService says, unpaid (user cancelled) unless a test set paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String data;
		try {
			data = BillingService.buy(getIntent().getStringExtra("sku"),
					getIntent().getStringExtra("developerPayload"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (data == null) {
			result.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, result);
		} else {
			result.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
			result.putExtra(BillingService.INAPP_PURCHASE_DATA, data);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
