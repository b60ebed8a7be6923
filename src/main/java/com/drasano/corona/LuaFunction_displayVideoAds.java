package com.drasano.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWVideoAdListener;
import com.drasano.SWaves;

/**
 * Lua Function "displayVideoAds".
 */
public class LuaFunction_displayVideoAds implements NamedJavaFunction 
{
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
		// Stores the value on top of the stack, expected to be the Lua callback function, and
		// keeps it alive in the registry for the later callbacks.
		_luaFunctionReferenceKey = luaState.ref(LuaState.REGISTRYINDEX);	
		
		// The listener fires after invoke returns, so the state and reference are kept in fields;
		// a second call overwrites them.
		SWaves.sharedAPI().displayVideoAds(new SWVideoAdListener() {

			@Override
			public void onFinished() 
			{
				try 
				{
					// Push the listener's callback function onto the stack.
					_luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

					// Every callback gets two strings: an event name the Lua side switches on,
					// then a payload, which is empty for video events.
					_luaState.pushString("VideoAdFinishedCallback");
					_luaState.pushString("");
					
					// Make the listener callback function call. 
					_luaState.call(2, 0);
				} catch (Exception e) 
				{
					SWaves.log(SWavesCoronaContext.getIdentifier(), e);
				}
			}

			@Override
			public void onBegan() 
			{
				try 
				{
					// Push the listener's callback function onto the stack.
					_luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

					_luaState.pushString("VideoAdBeganCallback");
					_luaState.pushString("");
					
					// Make the listener callback function call. 
					_luaState.call(2, 0);
				} catch (Exception e) 
				{
					SWaves.log(SWavesCoronaContext.getIdentifier(), e);
				}
			}
			
			@Override
			public void onFailed() 
			{
				try 
				{
					// Push the listener's callback function onto the stack.
					_luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);

					_luaState.pushString("VideoAdFailedCallback");
					_luaState.pushString("");
					
					// Make the listener callback function call. 
					_luaState.call(2, 0);
				} catch (Exception e) 
				{
					SWaves.log(SWavesCoronaContext.getIdentifier(), e);
				}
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
