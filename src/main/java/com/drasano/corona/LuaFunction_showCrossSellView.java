package com.drasano.corona;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWOverlayListener;
import com.drasano.SWaves;
import com.drasano.XSellPage;

/**
 * Lua Function "showCrossSellView".
 */
public class LuaFunction_showCrossSellView implements NamedJavaFunction {
	
	private LuaState _luaState;
	private int _luaFunctionReferenceKey;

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
		_luaState = luaState;
		_luaFunctionReferenceKey = _luaState.ref( LuaState.REGISTRYINDEX );

		// This runs on the calling thread before the UI task, so display below finds the listener
		// already set.
		setCrossSellViewListener();

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The shared listener is passed, which may be one set earlier by
				// showCrossSellButton with its own callback.
				XSellPage.display(CoronaEnvironment.getCoronaActivity(), XSellPage.getListener());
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
        return "showCrossSellView";
    }
	
	private void setCrossSellViewListener()
	{
		// The listener is set only once; later callbacks go to whichever callback reference was
		// first captured.
		if(XSellPage.getListener() == null)
		{
			XSellPage.setListener(new SWOverlayListener() {

				@Override
				public void onFinished() 
				{
					try {
						// Push the listener's callback function onto the stack.
						_luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

						_luaState.pushString("XSellViewPresentedCallback");
						_luaState.pushString("");
						
						// Make the listener callback function call. 
						_luaState.call(2, 0);
					} catch (Exception e) 
					{
						SWaves.log(SWavesCoronaContext.getIdentifier(), e);
					}
				}

				@Override
				public void onDismissed() 
				{
					try {
						// Push the listener's callback function onto the stack.
						_luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

						_luaState.pushString("XSellViewDismissedCallback");
						_luaState.pushString("");

						// Make the listener callback function call. 
						_luaState.call(2, 0);
					} catch (Exception e) 
					{
						SWaves.log(SWavesCoronaContext.getIdentifier(), e);
					}
				}
				
				@Override
				public void onError(String error) 
				{
				}
				
			});
		}
	}

}
