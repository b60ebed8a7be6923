package com.drasano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;

/**
 * Hosts the offer wall. It shows the offers as soon as it is created and closes itself once it
 * leaves the foreground.
 */
public class XSellOfferwall extends Activity {
	
	
	private static Activity parent;
	private static SWGenericListener listener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		TapjoyLog.enableLogging(SWaves.kSWLogging);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	
	// display an offerwall, no generic listener expected
	public static void display(Activity _activity) {
		parent = _activity;
		if(SWaves.kSWLogging) Log.i("XSELL OFFERWALL", "Showing offers with userID: " + TapjoyConnectCore.getUserID());
		
		// Increment the number of times the offerwall has been called
		SWaves.sharedAPI().trackOfferWall();
		
		// Navigate to the offerwall
		 Intent nI = new Intent(parent, TJCOffersWebView.class);
		 nI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 nI.putExtra("USER_ID", TapjoyConnectCore.getUserID());
		 nI.putExtra("URL_PARAMS", TapjoyConnectCore.getURLParams());
		 parent.startActivity(nI);
	}
	
	
	
	// display an offerwall, with a generic listener expected
	
	public static void display(Activity _activity, SWGenericListener _listener) {
		
		parent = _activity;
		
		listener = _listener;
		 
		// A non-null listener is handed to the offers view and told onBegan before the offers
		// screen is started. A null listener skips both steps.
		if(listener != null){
			 TJCOffersWebView.setSWGenericListener(_listener);
			 listener.onBegan();
		} 
				
		if(SWaves.kSWLogging) Log.i("XSELL OFFERWALL", "Showing offers with userID: " + TapjoyConnectCore.getUserID());

		
		// Increment the number of times the offerwall has been called
		SWaves.sharedAPI().trackOfferWall();
		
		// Navigate to the offerwall
		 Intent nI = new Intent(parent, TJCOffersWebView.class);
		 nI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 nI.putExtra("USER_ID", TapjoyConnectCore.getUserID());
		 nI.putExtra("URL_PARAMS", TapjoyConnectCore.getURLParams());
		 parent.startActivity(nI);
		
	}
	
	
    @Override
	public void onResume() {
    	super.onResume();
    }
    
    
    @Override
	public void onPause() {
        super.onPause();
        // Finish the activity once it is no longer in the foreground
        super.finish();
    }
	
    @Override
	public void onBackPressed() {
        finish();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy(); 
    }

	
	
}
