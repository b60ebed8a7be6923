package com.drasano.corona;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWBannerAdListener;
import com.drasano.SWaves;

/**
 * Lua Function "showBannerAd".
 */

public class LuaFunction_showBannerAd implements NamedJavaFunction {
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
		String debugTag = SWavesCoronaContext.getIdentifier();
		
		// Banner events come on the ad SDK's threads, so the Lua callback is sent through this
		// dispatcher, which runs it on the Lua thread.
		_dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		// Registers the value on top of the stack as the callback before argument 1 is read.
		_luaFunctionReferenceKey = luaState.ref(LuaState.REGISTRYINDEX);
		
		// If argument 1 is missing or not a number the default 0 stays, which gives a top banner.
		int bannerPosition = 0;
		
		try {
			bannerPosition = (int)luaState.checkInteger(1);
		} catch (Exception e) 
		{
			SWaves.log(debugTag, e);
		}
		
		// Only 1 selects bottom; every other value, including the default, means top.
		String bannerGravity = SWaves.kSWXSellAdBannerGravityTop;
		if(bannerPosition == 1)
			bannerGravity = SWaves.kSWXSellAdBannerGravityBottom;
		
		// The banner size is fixed at the 320x50 constant; Lua can choose only the gravity.
		SWaves.sharedAPI().showAdBanner(SWaves.kSWXSellAdBannerSize320X50, bannerGravity, new SWBannerAdListener() {
			
			@Override
			public void onBannerAdReceived() 
			{
				_dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						LuaState luaState = runtime.getLuaState();
						try 
						{
							// Push the listener's callback function onto the stack.
							luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

							// The callback receives an event name and an empty payload; on failure the
							// error text is not passed on.
							luaState.pushString("BannerAdSuccessCallback");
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
			public void onBannerAdFailed(String error) 
			{
				_dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						LuaState luaState = runtime.getLuaState();
						try 
						{
							// Push the listener's callback function onto the stack.
							luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

							luaState.pushString("BannerAdFailedCallback");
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
        return "showBannerAd";
    }

}
