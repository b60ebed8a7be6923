/*
 * Shows a full-screen activity with a dimmed backdrop, a framed web view that loads a remote
 * cross-sell page, a loading spinner and a close button. The static display(Activity, listener)
 * stores the caller and listener in static fields and starts this activity, passing the current
 * margin ratio. onCreate reads the ratio back, and each onResume rebuilds the whole view tree
 * through the private display(). Margins come from the screen size, the margin ratio and a fixed
 * width-to-height ratio for each orientation. The web client keeps cross-sell pages inside the
 * view, opens other links elsewhere and swaps load errors for a local logo page.
 */
package com.drasano;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.iharder.Base64;

public class XSellOverlay extends Activity {

	/**
	 * Rebuilt on every display() call; updateViewSize reads its measured size, so it must already
	 * have been laid out.
	 */
	private RelativeLayout layout;
	
	// Image assets for the overlay view
	private ImageView _iv;
	/**
	 * Views are kept in fields so that onConfigurationChanged, onDestroy and updateViewSize can
	 * reach the ones built by the last display().
	 */
	private ImageButton _ib;
	private WebView _wv;
	private ProgressBar _pb;
	
	//Static calls
	private static float _margin_ratio = 0.2F;
	/**
	 * Static, so it is shared by every instance; the last display(Activity, listener) call sets
	 * it.
	 */
	private static Activity parent = null;
	/**
	 * Static and never cleared, so a listener stays attached after dismissal until another display
	 * call replaces it.
	 */
	private static SWOverlayListener listener = null;
	
	// Remote endpoint for the X-Sell overlay page
	static final String XSELL_ENDPOINT = "https://mobile.6waves.com/xsell/xso.php";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// I need to hide the title bar in this activity...
		super.onCreate(savedInstanceState);
		// Must run before any content is set; setContentView happens later in display(), called
		// from onResume, so the order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Trach metrics for views of the overlay
		SWaves.sharedAPI().trackXSellOverlay();
		
		// A missing extra reads as 0.0, so zero means "keep the current static value". A ratio of
		// exactly 0 therefore can never be applied this way.
		Bundle extras = getIntent().getExtras();
		if ( extras != null ){
			if(extras.getFloat("margin_ratio") != 0.0F) {
				_margin_ratio = extras.getFloat("margin_ratio");
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the layout and reloads the remote page each time the activity comes to the
		// foreground.
		this.display();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only when the activity handles configuration changes itself. Old drawables are
		// dropped and the old web view is destroyed before display() builds replacements sized for
		// the new screen.
		super.onConfigurationChanged(newConfig);
		if(_iv != null){
			_iv.setImageDrawable(null);
		}
		if(_ib != null){
			_ib.setImageDrawable(null);
		}
		if(_wv != null){
			_wv.clearHistory();
        	_wv.clearCache(true);
        	_wv.destroyDrawingCache();
        	_wv.destroy();
		}
		display();
	}
    
    @Override
	public void onPause() {
        // When the close button or Back has already called finish(), isFinishing() is true, so
        // onDismissed is not sent a second time.
        super.onPause();
        // Finish the activity after it is no longer visible, telling the listener unless it was already told
        if (!isFinishing()) finish();
    }
	
    @Override
	public void finish(){
    	// The listener hears onDismissed on every path out of the activity, because the close
    	// button, Back and onPause all end in this method.
    	super.finish();
    	if(listener != null){
    	  listener.onDismissed();
    	}
    }
    
    @Override
	public void onBackPressed() {
    	finish();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	if(_iv != null){
			_iv.setImageDrawable(null);
		}
		if(_ib != null){
			_ib.setImageDrawable(null);
		}
		if(_wv != null){
			_wv.clearHistory();
        	_wv.clearCache(true);
        	_wv.destroyDrawingCache();
        	_wv.destroy();
		}
    }
  
    
  // display(Activity _activitiy) is public static void
  // when invoked, will re-route the visitor to the overlay activity and 
  // inject a listener inside the static class listener for UI caliback
  public static void display(Activity _activity, SWOverlayListener _listener){
	   // The ratio sent is whatever the static field holds, which may have been changed by an
	   // earlier launch's extras.
	   parent = _activity;
	   listener = _listener;
	   Intent i = new Intent(parent,XSellOverlay.class);
	   i.putExtra("margin_ratio", _margin_ratio); 
	   parent.startActivity(i);
    }
  
  
  // display() is a private void, it parses var and UI informaiton at runtime
  private void display(){
	    
	  // Should be able to dynamically get Device screen size and compute layout
	  int full_w = this.getWindowManager().getDefaultDisplay().getWidth();
	  int full_h = this.getWindowManager().getDefaultDisplay().getHeight();
	  
	  float w_h_ratio, margin_h, margin_w;
	  
	// Override margins for non-square asset
	  float margin_ratio = _margin_ratio;
			  		  
	// Landscape example with an 800x480 screen and ratio 0.2: margin_w = 800*0.2/2 = 80, content
	// width = 640, height = 640*0.6059113 = 387.8, margin_h = (480-387.8)/2 = 46.1. Portrait
	// 480x800 gives margin_w = 48 and margin_h = (800-384*1.6504065)/2 = 83.1. margin_h goes
	// negative when the computed content height exceeds the screen height.
	if (full_w > full_h){
		  w_h_ratio = 0.6059113F;
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = ( full_h - ((full_w - 2*margin_w)*w_h_ratio) )/2F;
	}else if (full_w < full_h) {
		  w_h_ratio = 1.6504065F;
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = ( full_h - ((full_w - 2*margin_w)*w_h_ratio) )/2F;
	} else {
		  w_h_ratio = 0.6059113F;
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = (full_h*margin_ratio)/2F;
	}
						    
	  if(SWaves.kSWLogging){
		  Log.v("XSELL OVERLAY","H:" + this.getWindowManager().getDefaultDisplay().getHeight() + " W:" + this.getWindowManager().getDefaultDisplay().getWidth());
		  Log.v("XSELL OVERLAY","WIDTH HEIGHT RATIO:"+w_h_ratio);
		  Log.v("XSELL OVERLAY","MARGIN RATIO:"+margin_ratio);
		  Log.v("XSELL OVERLAY","MARGIN H:"+margin_h+" MARGIN W:"+margin_w);
	  }
	  
	  layout = new RelativeLayout(this);
	  layout.setBackgroundColor(0x99000000);
	  
	  
	  ImageView iv = new ImageView(this);
	  _iv = iv;
	  if (full_w > full_h){
		  iv.setImageBitmap(getImage(this,"overlay_frame_2x.png").getBitmap());
	  } else {
		  iv.setImageBitmap(getImage(this,"overlay_frame_2x_portrait.png").getBitmap());
	  }
	  iv.setDrawingCacheEnabled(true);
	  iv.setScaleType(ScaleType.FIT_XY);
	  iv.setBackgroundColor(0);
	  
      RelativeLayout.LayoutParams ivrlp = new RelativeLayout.LayoutParams(
		   RelativeLayout.LayoutParams.FILL_PARENT,
		   RelativeLayout.LayoutParams.FILL_PARENT
	  );
	  // The frame's margins are 10 px smaller than the web view's, so the frame extends 10 px past
	  // the web view on every side.
	  ivrlp.setMargins((int)FloatMath.ceil(margin_w)-10, (int)FloatMath.ceil(margin_h)-10, (int)FloatMath.ceil(margin_w)-10, (int)FloatMath.ceil(margin_h)-10);

	  
	  
	  
	   ImageButton ibtn = new ImageButton(this);
	   _ib = ibtn;
	   ibtn.setImageBitmap(getImage(this,"overlay_close_2x.png").getBitmap());
	   ibtn.setAdjustViewBounds(true);
	   ibtn.buildDrawingCache(true);
	   ibtn.setScaleType(ScaleType.FIT_START);
	   ibtn.setBackgroundColor(0);
	   
	   RelativeLayout.LayoutParams ibrlp = new RelativeLayout.LayoutParams(
					            RelativeLayout.LayoutParams.WRAP_CONTENT,
					            RelativeLayout.LayoutParams.WRAP_CONTENT
	   );

		ibrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ibrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ibrlp.height = 80;
		ibrlp.width = 80;
		// The button is 80x80 and offset by margin minus 40, so its centre sits on the web view's
		// top-right corner. With margin_h 46.1 and margin_w 80, the offsets are 7 from the top and
		// 40 from the right.
		ibrlp.setMargins(0, (int)FloatMath.ceil(margin_h-40.0F), (int)FloatMath.ceil(margin_w-40.0F), 0);
		
	   
	   
	   
	   WebView wv = new WebView(this);
	   _wv = wv;
	   wv.getSettings().setUseWideViewPort(true);
	   wv.getSettings().setJavaScriptEnabled(true);
	   wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	   wv.setBackgroundColor(Color.BLACK);
	   wv.setVerticalScrollBarEnabled(false);
	   
	   
	   RelativeLayout.LayoutParams wvrlp = new RelativeLayout.LayoutParams(
			   RelativeLayout.LayoutParams.FILL_PARENT,
	           RelativeLayout.LayoutParams.FILL_PARENT
	   );
	   // ceil rounds up, so the web view never gets a margin smaller than the computed float.
	   wvrlp.setMargins((int)FloatMath.ceil(margin_w),  (int)FloatMath.ceil(margin_h),  (int)FloatMath.ceil(margin_w),  (int)FloatMath.ceil(margin_h));
	    
	   // Our progress bar asset
	   ProgressBar pb = new ProgressBar(this);
	   _pb = pb;
	   RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(
			   RelativeLayout.LayoutParams.WRAP_CONTENT,
			   RelativeLayout.LayoutParams.WRAP_CONTENT
	   );
	   // Centred in the whole layout; the spinner stays visible until onPageFinished hides it.
	   pblp.addRule(RelativeLayout.CENTER_IN_PARENT);
	   pblp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	   pblp.addRule(RelativeLayout.CENTER_VERTICAL);
	   pb.setVisibility(ViewGroup.VISIBLE);
	   pb.setLayoutParams(pblp);
	   
	   
	   // Views are stacked in insertion order; the close button ends up on top
	   layout.addView(wv,wvrlp);
	   layout.addView(pb,pblp);
       layout.addView(iv,ivrlp);
       layout.addView(ibtn,ibrlp);

		
	   ibtn.setOnClickListener(new View.OnClickListener(){
					
	     @Override
		 public void onClick(View v) {
	            // Routes through the overridden finish(), so the listener is notified.
	            finish();
		 }
					
       });
	   
	   // Build the overlay URL
	   String xsellURLString = String.format("%s?appid=%s&gudid=%s",XSELL_ENDPOINT,SWaves.sharedAPI.getAppid(),SWaves.sharedAPI.getUniqueID());
       
	   // Check for existing local or country value
	   if(Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().equals("")) {
		   // Values are appended as the locale reports them; for en_US the URL gains
		   // "&loc=en&ccode=US". An empty language or country adds nothing.
		   xsellURLString = xsellURLString + "&loc="+Locale.getDefault().getLanguage();
	   }
	   if(Locale.getDefault().getCountry() != null && !Locale.getDefault().getCountry().equals("")) {
		   xsellURLString = xsellURLString + "&ccode="+Locale.getDefault().getCountry();
	   }
	   
	   // Only portrait is flagged; landscape and square screens send no orientation parameter.
	   if(full_h > full_w) {
		   xsellURLString = xsellURLString + "&orientation=portrait";
	   }
	   
	   if(SWaves.kSWLogging){
		   Log.v("XSELL OVERLAY",xsellURLString);
	   }
       
	   // Build.VERSION.SDK is a string, so it is parsed as an integer before the API-level check.
	   if (Integer.parseInt(Build.VERSION.SDK) >= 7){
	      wv.getSettings().setLoadWithOverviewMode(true);
	   }
	   
	   // Sprinkle some helper functions here
	   wv.setWebViewClient(new XSellWebViewClient());
       
	   // Load the remote asset in the webview
	   wv.loadUrl(xsellURLString);
	   
	   
	   // Replaces any earlier content, so each display() call swaps in an entirely new tree.
	   setContentView(layout);
   }
		
  
  
  /**
   * Reads the PNG through the class loader at "res/drawable/<name>", not through Android
   * resources. It decodes the image and closes the stream, ignoring any close failure.
   */
  private BitmapDrawable getImage(Context context, String imageName){
	  ClassLoader classLoader = XSellOverlay.class.getClassLoader();
	  InputStream inputStream = classLoader.getResourceAsStream("res/drawable/"+imageName);
	  BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromStream(inputStream, imageName);
	  try { inputStream.close(); } catch (IOException e) { }
	  return bitmapDrawable;
  }
  
  
 // updateViewSize is a private void and will trigger on 
 // forced redraw of view controls after page load 
  private void updateViewSize(){
	  
	  // Uses the layout's measured size rather than the display size, so the margins match the
	  // space actually given to the overlay.
	  int full_w = this.layout.getMeasuredWidth();
	  int full_h = this.layout.getMeasuredHeight();
	  
	  float w_h_ratio, margin_h, margin_w;
	  
	// Override margins for non-square asset
	  float margin_ratio = _margin_ratio;
			  		  
	if (full_w > full_h){
		  w_h_ratio = 0.6059113F;
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = ( full_h - ((full_w - 2*margin_w)*w_h_ratio) )/2F;
	}else if (full_w < full_h) {
		  w_h_ratio = 1.6504065F;
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = ( full_h - ((full_w - 2*margin_w)*w_h_ratio) )/2F;
	} else {
		  // w_h_ratio is not assigned here because the square branch does not use it.
		  margin_w = (full_w*margin_ratio)/2F;
		  margin_h = (full_h*margin_ratio)/2F;
	}
	
	// Updating the layout on manual resize events

		RelativeLayout.LayoutParams ivrlp = new RelativeLayout.LayoutParams(
		   RelativeLayout.LayoutParams.FILL_PARENT,
		   RelativeLayout.LayoutParams.FILL_PARENT
		);
		ivrlp.setMargins((int)FloatMath.ceil(margin_w)-10, (int)FloatMath.ceil(margin_h)-10, (int)FloatMath.ceil(margin_w)-10, (int)FloatMath.ceil(margin_h)-10);
		// The new params replace the old ones outright, using the same offsets display() uses:
		// frame minus 10, button minus 40, web view exact.
		_iv.setLayoutParams(ivrlp);
	  
		RelativeLayout.LayoutParams ibrlp = new RelativeLayout.LayoutParams(
						            RelativeLayout.LayoutParams.WRAP_CONTENT,
						            RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		ibrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ibrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ibrlp.height = 80;
		ibrlp.width = 80;
		ibrlp.setMargins(0, (int)FloatMath.ceil(margin_h-40.0F), (int)FloatMath.ceil(margin_w-40.0F), 0);
		_ib.setLayoutParams(ibrlp);
		
		RelativeLayout.LayoutParams wvrlp = new RelativeLayout.LayoutParams(
		   RelativeLayout.LayoutParams.FILL_PARENT,
		   RelativeLayout.LayoutParams.FILL_PARENT
		);
		wvrlp.setMargins((int)FloatMath.ceil(margin_w),  (int)FloatMath.ceil(margin_h),  (int)FloatMath.ceil(margin_w),  (int)FloatMath.ceil(margin_h));
		_wv.setLayoutParams(wvrlp);
		 
  }           
  
    
  /**
   * Inner non-static class, so it can call the activity's startActivity and updateViewSize and
   * reach its fields.
   */
  private class XSellWebViewClient extends WebViewClient {
       
	    // Links outside the X-Sell pages open in an external viewer
	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
	    	boolean handled = false;
			
	    	if (isXSellPage(url)) {
	    		
	    		// Returning false lets the web view load the URL itself.
	    		handled = false; 
	    	} else {
	    		
	    		try {
	    			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	    		} catch (ActivityNotFoundException e) {
	    			// No installed app opens this link; the overlay stays as it is
	    		}
	    		// Returning true stops the web view from loading the URL, whether or not an
	    		// external app was found.
	    		handled = true;
	    		
	    	}
		  return handled;
		   
	    }  
	    
	    private boolean isXSellPage(String url) {
	    	Uri uri = Uri.parse(url);
	    	String scheme = uri.getScheme();
	    	String host = uri.getHost();
	    	String path = uri.getPath();
	    	return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
	    			&& "mobile.6waves.com".equalsIgnoreCase(host)
	    			&& path != null && path.startsWith("/xsell/");
	    }
		  
		// The webview client then tells delegates that loading has finished
	    @Override
		public void onPageFinished(WebView view, String url){
		   	  _pb.setVisibility(ViewGroup.GONE);   
			  // Resizing after load runs only on API level 11 and above; older versions keep the
			  // sizes from display().
			  if (Integer.parseInt(Build.VERSION.SDK) >= 11){
			   updateViewSize();
			  }
			  
			  if(listener != null){
				  // Fires once for each page that finishes loading, so navigating between
				  // cross-sell pages calls it more than once.
				  listener.onFinished();
			  }
		   }
	       
		// I'm going to bypass the default Android error page here and send up a nicer one
		// the asset is w/ Android, in the SDK
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Handle error here
			InputStream logo = XSellPage.class.getClassLoader().getResourceAsStream("res/drawable/swaves_logo_iphone.png");
			BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromStream(logo, "swaves_logo_iphone.png");
			try { logo.close(); } catch (IOException e) { }
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Re-encodes the decoded logo as PNG at quality 100, so it can be inlined as a base64
			// data URI.
			bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			byte[] imageBytes = outputStream.toByteArray();
			
			String imageString = Base64.encodeBytes(imageBytes);
			
			// The failing URL is used as the base URL, and the history URL is empty. The fixed
			// 960px viewport scales the logo page together with the wide-viewport settings.
			view.loadDataWithBaseURL(failingUrl, "<html><head><meta name='viewport' content='width=960px' /></head><body style='margin:0 auto;padding:0;background-color:#bd000e;text-align: center;overflow: hidden;'><img src='data:image/png;base64,"+imageString+"' style='margin:0 auto;overflow: hidden;'/></body></html>", "text/html", "utf-8", "");
			
		}
		
		
       
  }
  
}
