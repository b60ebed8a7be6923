// Stand-in for the Tapjoy SDK's offer wall screen (com.tapjoy.TJCOffersWebView): no offers here,
// it shows that there are none and tells the SWGenericListener onFinished when it closes.
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drasano.SWGenericListener;

public class TJCOffersWebView extends Activity {
	private static SWGenericListener listener = null;

	public static void setSWGenericListener(SWGenericListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TapjoyLog.i("TJCOffersWebView", "offers for user " + getIntent().getStringExtra("USER_ID"));
		TextView text = new TextView(this);
		text.setText("No offers available.");
		setContentView(text);
	}

	@Override
	public void finish() {
		super.finish();
		if (listener != null) {
			listener.onFinished();
		}
	}
}
