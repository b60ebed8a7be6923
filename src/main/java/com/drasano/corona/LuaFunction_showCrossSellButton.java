package com.drasano.corona;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWOverlayListener;
import com.drasano.SWaves;
import com.drasano.XSellButton;
import com.drasano.XSellPage;

/**
 * Lua Function "showCrossSellButton".
 */
public class LuaFunction_showCrossSellButton implements NamedJavaFunction {
	
	private int _luaFunctionReferenceKey;
	private CoronaRuntimeTaskDispatcher _dispatcher;
	
	/**
     * This method is called when the Lua function is called.
     * <p>
     * Warning! This method is not called on the main UI thread.
     * @param luaState Reference to the Lua state.
     *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
     * @return Returns the number of values to be returned by the Lua function.
     */
	@Override
	public int invoke(LuaState luaState) 
	{
		// Page events come on the UI thread, so the Lua callback is sent through this
		// dispatcher, which runs it on the Lua thread.
		_dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		// Takes the callback from the top of the stack; its reference is used by the cross-sell
		// page listener.
		_luaFunctionReferenceKey = luaState.ref( LuaState.REGISTRYINDEX );

		// All view work happens on the UI thread, so the button appears after invoke has returned.
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// The listener is installed only if none exists, so an earlier listener, even from
				// showCrossSellView, stays in place.
				setCrossSellViewListener();

				// Layout params must be rebuilt before they are read below so that a position
				// change takes effect.
				postCrossSellButtonAtPosition();
				
				XSellButton xSellButton = SWavesCoronaContext.getXSellButton();
				String position = SWavesCoronaContext.getXSellButtonPosition();
				FrameLayout.LayoutParams params = SWavesCoronaContext.getXSellButtonLayoutParams();

				// When a button and params exist the button is reused and moved; otherwise a new
				// one is created.
				if(xSellButton != null && params != null)
				{
					xSellButton.setOrientation(position);
					xSellButton.setLayoutParams(params);
					xSellButton.setVisibility(android.view.View.VISIBLE);
				}else
				{
					// A new button replaces the stored reference even if an older button exists
					// with null params.
					xSellButton = new XSellButton(CoronaEnvironment.getCoronaActivity(), position);
					xSellButton.setBackgroundColor(Color.TRANSPARENT);
					
					SWavesCoronaContext.setXSellButton(xSellButton);
					
					// Without params, for example an unrecognised position, the button is stored
					// but never added to the overlay.
					if(params != null)
						CoronaEnvironment.getCoronaActivity().getOverlayView().addView(xSellButton, params);
				}
				 
			}
		});

		return 0;
	}

	/**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
	@Override
	public String getName() 
	{
        return "showCrossSellButton";
    }

	/**
	 * Turns the stored position name into corner gravity; an unknown name keeps the previous
	 * params.
	 */
	private void postCrossSellButtonAtPosition()
	{
		FrameLayout.LayoutParams params = null;
		String position = SWavesCoronaContext.getXSellButtonPosition();
		
		// If no position was ever set and the getter returns null, this throws on the UI thread.
		if (position.equals("topLeft")){
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		} else if (position.equals("topRight")) {
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		} else if (position.equals("bottomLeft")){
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		} else if (position.equals("bottomRight")){
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		}
		
		if(params != null)
			SWavesCoronaContext.setXSellButtonLayoutParams(params);
		
	}
	
	private void setCrossSellViewListener()
	{
		// The page listener is shared and set once; later calls do not refresh the captured state
		// or reference.
		if(XSellPage.getListener() == null)
		{
			XSellPage.setListener(new SWOverlayListener() {

				@Override
				public void onFinished() 
				{
					_dispatcher.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) 
						{
							LuaState luaState = runtime.getLuaState();
							try {
								// Push the listener's callback function onto the stack.
								luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

								// Called when the page finishes; errors from the page produce no Lua
								// callback.
								luaState.pushString("XSellViewPresentedCallback");
								luaState.pushString("");
						
								// Make the listener callback function call. 
								luaState.call(2, 0);
							} catch (Exception e) 
							{
								SWaves.log(SWavesCoronaContext.getIdentifier(), e);
							}
						}
					});
				}

				@Override
				public void onDismissed() 
				{
					_dispatcher.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) 
						{
							LuaState luaState = runtime.getLuaState();
							try {
								// Push the listener's callback function onto the stack.
								luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

								luaState.pushString("XSellViewDismissedCallback");
								luaState.pushString("");
						
								// Make the listener callback function call. 
								luaState.call(2, 0);
							} catch (Exception e) 
							{
								SWaves.log(SWavesCoronaContext.getIdentifier(), e);
							}
						}
					});
				}
				
				@Override
				public void onError(String error) 
				{
				}
				
			});
		}
	}

}
