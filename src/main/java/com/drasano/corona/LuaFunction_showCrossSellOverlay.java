package com.drasano.corona;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWOverlayListener;
import com.drasano.SWaves;

/**
 * Lua Function "showCrossSellOverlay".
 */
public class LuaFunction_showCrossSellOverlay implements NamedJavaFunction {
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
		// Overlay events come on the UI thread, so the Lua callback is sent through this
		// dispatcher, which runs it on the Lua thread.
		_dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		// Pins the callback on top of the stack in the registry so the overlay events can reach it
		// after this returns.
		_luaFunctionReferenceKey = luaState.ref( LuaState.REGISTRYINDEX );
		
        // Each call registers a new overlay listener that uses the fields, which a later call can
        // overwrite.
        SWaves.sharedAPI().showCrossSellOverlay(new SWOverlayListener(){
                     
                     @Override
                     public void onFinished() {
                        _dispatcher.send(new CoronaRuntimeTask() {
                            @Override
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState luaState = runtime.getLuaState();
                                try {
                                    // Push the listener's callback function onto the stack.
                                    luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
                                    
                                    // Presented and dismissed events send their own names with an
                                    // empty payload.
                                    luaState.pushString("XSellOverlayPresentedCallback");
                                    luaState.pushString("");
                                    
                                    // Make the listener callback function call.
                                    luaState.call(2, 0);
                                } catch (Exception e) {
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
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState luaState = runtime.getLuaState();
                                try {
                                    // Push the listener's callback function onto the stack.
                                    luaState.rawGet(LuaState.REGISTRYINDEX, _luaFunctionReferenceKey);
                                    
                                    luaState.pushString("XSellOverlayDismissedCallback");
                                    luaState.pushString("");
                     
                                    // Make the listener callback function call.
                                    luaState.call(2, 0);
                                } catch (Exception e) {
                                 SWaves.log(SWavesCoronaContext.getIdentifier(), e);
                                }
                            }
                        });
                     }
                     
                     // Overlay errors are ignored, so Lua gets no failure event.
                     @Override
                     public void onError(String error) 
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
        return "showCrossSellOverlay";
    }

}
