package com.drasano.corona;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWOfferWallPointResponseListener;
import com.drasano.SWaves;

/**
 * Lua Function "spendOfferWallPoint".
 */
public class LuaFunction_spendOfferWallPoint implements NamedJavaFunction 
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
		String debugTag = SWavesCoronaContext.getIdentifier();
		
		//Get lua callback
        // The response comes on an SDK thread, so the Lua callback is sent through this
        // dispatcher, which runs it on the Lua thread.
        _dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
        // Registers the callback before the amount is read, so a bad argument still consumes the
        // callback slot.
        _luaFunctionReferenceKey = luaState.ref( LuaState.REGISTRYINDEX );
        
        // If argument 1 is not an integer the amount stays 0 and the spend is still requested.
        int amount = 0;
        try {
			amount = (int)luaState.checkInteger(1);
		} catch (Exception e) 
		{
			SWaves.log(debugTag,e);
		}
        
        SWaves.sharedAPI().spendOfferWallPoint(amount, new SWOfferWallPointResponseListener() {
			
			// The inner amount shadows the one spent, and this value is the one reported back to
			// Lua.
			@Override
			public void onReceive(String currency, int amount) 
			{
				_dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						LuaState luaState = runtime.getLuaState();
						try {
							// Push the listener's callback function onto the stack.
							luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
					
							luaState.pushString("CurrentOfferWallPointCallback");
							// The event name matches getOfferWallPoint, so Lua treats both responses as a
							// balance update.
							luaState.pushString(Integer.toString(amount));
					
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
			public void onError(String error, String detailedError) 
			{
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
        return "spendOfferWallPoint";
    }

}
