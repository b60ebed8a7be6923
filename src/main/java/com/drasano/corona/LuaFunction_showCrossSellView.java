package com.drasano.corona;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWOverlayListener;
import com.drasano.SWaves;
import com.drasano.XSellPage;

/**
 * Lua Function "showCrossSellView".
 */
public class LuaFunction_showCrossSellView implements NamedJavaFunction {
	
	private CoronaRuntimeTaskDispatcher _dispatcher;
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
		// Page events come on the UI thread, so the Lua callback is sent through this
		// dispatcher, which runs it on the Lua thread.
		_dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		_luaFunctionReferenceKey = luaState.ref( LuaState.REGISTRYINDEX );

		// This runs on the calling thread before the UI task, so display below finds the listener
		// already set. A listener set earlier, even by showCrossSellButton, is replaced first, so
		// the page reports to this function's callback.
		XSellPage.setListener(null);
		setCrossSellViewListener();

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The shared listener is passed; the cross-sell button's page now reports to it too.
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
		// Sets this function's listener when none is set; it reads the callback reference of the
		// latest call.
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
