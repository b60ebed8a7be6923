/*
 * Shows a landscape activity that loads a cross-sell web page for the current app and user, and
 * reports the page's lifecycle to a listener. Callers go through the static display method, which
 * stores the launching activity and listener in static fields before starting the activity, so
 * that state is shared by every instance. onCreate locks landscape, onResume rebuilds the whole
 * view tree (title, web view, spinner) and starts the load, and the inner web client hides the
 * spinner, reports the first finished load, hands off-site links to other apps and swaps in a logo
 * page on load errors. finish reports dismissal.
 */
package com.drasano;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.iharder.Base64;

public class XSellPage extends Activity
{
	static final String XSELL_ENDPOINT = "https://mobile.brightplay.example/xsell/xs.php";
	/**
	 * Display sides recorded in onCreate, swapped there so screenWidth holds the longer side.
	 */
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout layout;
	private ProgressBar pb;
	/**
	 * Static so display() can set them before the activity exists; a later display() call replaces
	 * the listener seen by any page still open.
	 */
	private static Activity activity;
	private static SWOverlayListener listener = null;
	/**
	 * Guards onFinished: onPageFinished runs for every load in the web view, including in-page
	 * navigation, but the listener hears it once per resume.
	 */
	private static boolean isPageFinished = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Swap so the width is the long side whatever the display reported, matching the landscape
		// lock below; e.g. 480x800 becomes 800x480.
		if (screenWidth < screenHeight)
		{
			int tmp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = tmp;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset so the reload started below reports onFinished again.
		isPageFinished = false;

		// All views are built fresh on each resume, so returning to this activity reloads the
		// cross-sell page from scratch.
		layout = new RelativeLayout(this);

		TextView titleText = new TextView(this);
		titleText.setTextColor(Color.WHITE);
		titleText.setText("More FREE games from Brightplay!");
		titleText.setBackgroundColor(Color.BLACK);
		titleText.setTextSize(28);
		titleText.setPadding(0,0,10,10);
		titleText.setGravity(Gravity.CENTER);
		
		titleText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The id lets the web view's BELOW rule place it under the title; the web view gets id 2
		// so the two stay distinct.
		titleText.setId(1);
		
		layout.addView(titleText);

		WebView wv = new WebView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, titleText.getId());
		wv.setId(2);
		
		layout.addView(wv, lp);

		pb = new ProgressBar(this);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centered over the layout and added after the web view, so the spinner draws on top until
		// onPageFinished hides it.
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		pb.setVisibility(View.VISIBLE);
		pb.setLayoutParams(lp2);
		layout.addView(pb,lp2);


		if (Integer.parseInt(Build.VERSION.SDK) >= 7)
		{
			wv.getSettings ().setLoadWithOverviewMode (true);
		}

		wv.getSettings().setUseWideViewPort(true);
		wv.setScrollBarStyle (WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The query carries the app id and unique id from the shared SWaves API; e.g. app id a1
		// and id u9 give ?appid=a1&gudid=u9, then &loc=en&ccode=US for an English US locale.
		// Either locale parameter is left out when the locale gives an empty string.
		String xsellURLString = String.format("%s?appid=%s&gudid=%s",XSELL_ENDPOINT,SWaves.sharedAPI().getAppid(),SWaves.sharedAPI().getUniqueID());
		
		if (Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().equals("")) {
			xsellURLString = xsellURLString + "&loc=" + Locale.getDefault().getLanguage();
		}
		
		if (Locale.getDefault().getCountry() != null && !Locale.getDefault().getCountry().equals("")) {
			xsellURLString = xsellURLString + "&ccode=" + Locale.getDefault().getCountry();
		}
		
		wv.setBackgroundColor(Color.BLACK);
		// Set before loadUrl so link handling and the finish and error callbacks apply to the
		// first load.
		wv.setWebViewClient(new XSellWebViewClient());
		
		wv.loadUrl(xsellURLString);

		setContentView(layout);
	}
	
	@Override
	public void finish() {
		super.finish();
		
		if (listener != null) {
			listener.onDismissed();			
		}		
	}

	/**
	 * Stores the caller and listener before launching; the activity is started from the caller, so
	 * the statics are in place by the time onResume runs.
	 */
	public static void display(Activity act, SWOverlayListener l)
	{
		activity = act;
		listener = l;
		
		Intent i = new Intent(activity,XSellPage.class);
		activity.startActivity(i);
	}
	
	private class XSellWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean isConsumed = false;

			// Links leaving the cross-sell pages open in an external viewer
			if (!url.contains("mobile.brightplay.example/xsell/"))
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No installed app opens this link; the page stays as it is
				}
				// Returning true stops the web view loading the URL itself, even when no app could
				// open it; links under the cross-sell path return false and load in place.
				isConsumed = true;
			}
			
			return isConsumed;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pb.setVisibility(View.GONE);
			
			if (listener != null && !isPageFinished) {
				listener.onFinished();
				isPageFinished = true;
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Replaces the failed page with a screen built from a bundled logo: the PNG is read
			// from the class loader's resources, re-encoded as PNG, base64-encoded and embedded as
			// a data URI in inline HTML, so showing it needs no network.
			InputStream logo = XSellPage.class.getClassLoader().getResourceAsStream("res/drawable/swaves_logo_iphone.png");
			BitmapDrawable bm = (BitmapDrawable)BitmapDrawable.createFromStream(logo, "swaves_logo_iphone.png");
			try { logo.close(); } catch (IOException e) { }
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bm.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
			String imgToString = Base64.encodeBytes(b);
			view.loadDataWithBaseURL(failingUrl, "<html><head><meta name='viewport' content='width=960px' /></head><body style='margin:0 auto;padding:0;background-color:#bd000e;text-align: center;overflow: hidden;'><img src='data:image/png;base64," + imgToString + "' style='margin:0 auto;overflow: hidden;'/></body></html>", "text/html", "utf-8", "");
		}
	}
	

	/**
	 * Static accessors; replacing the listener affects any page already open.
	 */
	public static void setListener(SWOverlayListener l) {
		listener = l;
	}

	public static SWOverlayListener getListener() {
		return listener;
	}
}
