package com.drasano.corona;

import android.view.View;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua Function "hideCrossSellButton".
 */
public class LuaFunction_hideCrossSellButton implements NamedJavaFunction 
{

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
		// With no button ever created there is nothing to hide, and the call does nothing.
		if(SWavesCoronaContext.getXSellButton() != null)
		{
			// View changes must run on the UI thread, while invoke runs elsewhere; the hide
			// happens after this returns.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					// The button is looked up again on the UI thread, not captured, so this hides
					// whichever button is current when the task runs.
					SWavesCoronaContext.getXSellButton().setVisibility(View.GONE);
				}
			});
		}
		
		return 0;
	}
	
	/**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
	@Override
	public String getName() 
	{
        return "hideCrossSellButton";
    }
}
