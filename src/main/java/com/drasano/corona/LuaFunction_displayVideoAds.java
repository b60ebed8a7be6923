package com.drasano.corona;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWVideoAdListener;
import com.drasano.SWaves;

/**
 * Lua Function "displayVideoAds".
 */
public class LuaFunction_displayVideoAds implements NamedJavaFunction 
{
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
		// Video events come on the ad SDK's threads, so the Lua callback is sent through this
		// dispatcher, which runs it on the Lua thread.
		_dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		// Stores the value on top of the stack, expected to be the Lua callback function, and
		// keeps it alive in the registry for the later callbacks.
		_luaFunctionReferenceKey = luaState.ref(LuaState.REGISTRYINDEX);	
		
		// The listener fires after invoke returns, so the dispatcher and reference are kept in
		// fields; a second call overwrites them.
		SWaves.sharedAPI().displayVideoAds(new SWVideoAdListener() {

			@Override
			public void onFinished() 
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

							// Every callback gets two strings: an event name the Lua side switches on,
							// then a payload, which is empty for video events.
							luaState.pushString("VideoAdFinishedCallback");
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
			public void onBegan() 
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

							luaState.pushString("VideoAdBeganCallback");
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
			public void onFailed() 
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

							luaState.pushString("VideoAdFailedCallback");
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
	
		// Results arrive only through the stored callback, so the call itself returns nothing.
		return 0;
	}
	
	/**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
	@Override
	public String getName() 
	{
        return "displayVideoAds";
    }

}
