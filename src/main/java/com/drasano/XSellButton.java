package com.drasano;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws one of two bitmaps: the default one, or the pressed one while touched or while the enter
 * key is held. A click opens XSellPage.
 */
public class XSellButton extends View {

	private Context context;
	private Bitmap currentBitmap;
	private Bitmap defaultBitmap;
	private Bitmap pressedBitmap;
	
	
	public XSellButton(Context context){
		super(context);
		this.init(context, null);
	}
	
	public XSellButton(Context context, AttributeSet attrs){
		super(context,attrs);
		// The orientation comes from an unprefixed XSellButtonOrientation attribute in the layout
		// XML. Without it the value is null and the top-left images are used.
		this.init(context,attrs.getAttributeValue(null, "XSellButtonOrientation"));
	}
	
	public XSellButton(Context context, String orientation){
		super(context);
		this.init(context,orientation);
	}
	
	public XSellButton(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.init(context,attrs.getAttributeValue(null, "XSellButtonOrientation"));
	}
	
	private void init(Context c, String orientation){

		this.context = c;
		Bitmap[] imageSet = getXSellImageSet(c,orientation);
		this.defaultBitmap = imageSet[0];
		this.pressedBitmap = imageSet[1];
		this.currentBitmap = this.defaultBitmap;
	  
		// Black is the unfocused background; onFocusChanged switches it to gray and back.
		this.setBackgroundColor(Color.BLACK);

		this.setFocusable(true);
		this.setClickable(true);
		// Focusable and clickable are set here, so key navigation reaches onKeyDown and onKeyUp
		// without flags in the XML.
		this.setOnClickListener(new XSellTrigger());
		
	}
	
	// return minimum width of view
	int minWidth(){
	    // Read at each measure, so the size follows whichever image is current at that moment.
	    return this.currentBitmap.getWidth();
	}
	
	// return minimum height of view
	int minHeight(){
	   return this.currentBitmap.getHeight();
	}
	
	
	// A missing or unknown orientation falls back to the top-left images
	private Bitmap[] getXSellImageSet(Context context, String orientation) {
		
		Bitmap[] imageSet; 
		
		if("topLeft".equals(orientation)) {
			imageSet = new Bitmap[]{
				getImage(context, "top_left01_s.png").getBitmap(),
				getImage(context, "top_left02_s.png").getBitmap()
			};
		} else if("topRight".equals(orientation)) {
			imageSet = new Bitmap[]{
				getImage(context, "top_right01_s.png").getBitmap(),
				getImage(context, "top_right02_s.png").getBitmap()
			};
		} else if("bottomLeft".equals(orientation)) {
			imageSet = new Bitmap[]{
				getImage(context, "btm_left01_s.png").getBitmap(),
				getImage(context, "btm_left02_s.png").getBitmap()
			};
		}else if("bottomRight".equals(orientation)) {
			imageSet = new Bitmap[]{
				getImage(context, "btm_right01_s.png").getBitmap(),
				getImage(context, "btm_right02_s.png").getBitmap()
			};
		}else {
			imageSet = new Bitmap[]{
				getImage(context, "top_left01_s.png").getBitmap(),
				getImage(context, "top_left02_s.png").getBitmap()
			};
		}
		
		return imageSet;
		
	}
	
	/**
	 * Images are read through the class loader under res/drawable/, so they must ship as Java
	 * resources next to these classes, not as Android drawables.
	 */
	private BitmapDrawable getImage(Context context, String imageName){
		ClassLoader classLoader = XSellButton.class.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream("res/drawable/"+imageName);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromStream(inputStream, imageName);
		try { inputStream.close(); } catch (IOException e) { }
		return bitmapDrawable;
	}
	
	
	
    // Draws the current (default or pressed) bitmap;
    // call invalidate() to trigger a redraw of the view
    @Override
    protected void onDraw(Canvas canvas){
    	
    	Paint p = new Paint();
    	p.setColor(Color.WHITE);
    	
    	canvas.drawBitmap(this.currentBitmap,0,0,p);
    
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	
        // Get the width measurement
        int w = measureWidth(widthMeasureSpec);
    	
        // Get the height measurement
        int h = measureHeight(heightMeasureSpec);
        
        // MUST call this to store the measurements for the height and width
        setMeasuredDimension(w, h);
    
    }
    
    
    // Calculate the width from the supplied measure spec
    private int measureWidth(int measureSpec){
    	
        int result = 0;
    	
        // Decode the measurement specifications
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
    	
        // EXACTLY wins outright, UNSPECIFIED gives the bitmap size, and AT_MOST caps it. For
        // example, a 120 px bitmap under AT_MOST 100 measures 100.
        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        }else
        {
            // Calculate the width according the views minimum width
            result = minWidth();
            
            // Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(result, specSize);
            }
            
        }
    	
        return result;
    
    }
    
    
    // Calculate the height from the supplied measure spec
    private int measureHeight(int measureSpec){
    	
        int result = 0;
    	
        // Decode the measurement specifications
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
    	
        if (specMode == MeasureSpec.EXACTLY)
        {
            // We were told how big to be
            result = specSize;
        }else
        {
            // Calculate the height according the views minimum height
            result = minHeight();
            
            // Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST){
                result = Math.min(result, specSize);
            }
        }
    	
        return result;
    
    }
    
    // Handle focus for navgiation events
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
    	
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	
    	// Handle focus gain
    	if (gainFocus){
    		this.setBackgroundColor(Color.GRAY);
    	} else {
    	// Handle focus loss
    		this.setBackgroundColor(Color.BLACK);
    	}
    }
    
    
    // Handle key events
    // Important! This view must be flagged as clickable and focusable in the XML layout or here in code!

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ke){
    	
    	boolean handled = super.onKeyUp(keyCode, ke); 
    	
    	if(ke.getAction() == KeyEvent.ACTION_UP){
    	// Capture enter key
    		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
    	// Make a call to generate onTouchEvent with an ACTION_UP MotionEvent
            	this.onTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_UP,0,0,0));
            	handled = true;
    		}
    	}
    	
    	return handled;
    
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke){
    	
    	boolean handled = super.onKeyDown(keyCode, ke); 
    	
        // This view acks the enter keys; other keys, such as back, go on to the activity
    	if(ke.getAction() == KeyEvent.ACTION_DOWN){
    	// Capture enter key
    		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
    	// Make a call to generate onTouchEvent with an ACTION_DOWN MotionEvent
    			this.onTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN,0,0,0));
    			handled = true;
    		}
    	}
    	
    	return handled;
    }
    
    
    // Handler for pointer events
    // Must call invalidate on view to initiate an onDraw event
    @Override
    public boolean onTouchEvent(MotionEvent me){
    	
    	super.onTouchEvent(me);
    	
    	// Each press is counted, not each completed click, so a press that is later cancelled
    	// still counts.
    	if(me.getAction()==MotionEvent.ACTION_DOWN){
    		this.currentBitmap = this.pressedBitmap;
    		// Increment the number of times the user has clicked it
    		SWaves.sharedAPI().trackXSellButton();
    	} else if(me.getAction()==MotionEvent.ACTION_UP || me.getAction()==MotionEvent.ACTION_CANCEL){
    		this.currentBitmap = this.defaultBitmap;
    	}
    	
    	this.invalidate();
    	
    	// Always returning true keeps the rest of the gesture, up to ACTION_UP or ACTION_CANCEL,
    	// coming to this view after ACTION_DOWN.
    	return true;
    }
    
    
    // Optional support to control the view programmatically 
    public void setOrientation(String orientation){
   		Bitmap[] imageSet = getXSellImageSet(this.context,orientation);
   		this.defaultBitmap = imageSet[0];
   		this.pressedBitmap = imageSet[1];
   		// Takes effect at the next draw; the view is neither invalidated nor re-measured here.
   		this.currentBitmap = defaultBitmap;
    }

	
	// ------------------------------------------------------
	// Events Listener Delegate
	// ------------------------------------------------------
	class XSellTrigger implements OnClickListener{

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// Opens XSellPage through the clicked view's context, with no extras.
			Intent intent = new Intent(context,XSellPage.class);
			context.startActivity(intent);
		}
		
	}
	
}
