package com.drasano.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWaves;

/**
 * Lua Function "trackCoinBalance".
 */
public class LuaFunction_trackCoinBalance implements NamedJavaFunction {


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
		
        try 
        {
        	// The number is narrowed to float, so large or very precise balances lose precision.
        	float coinBalance = (float)luaState.checkNumber(1);
		SWaves.sharedAPI().trackCoinBalance(coinBalance);
		} catch (Exception e) 
		{
			SWaves.log(debugTag, e);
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
        return "trackCoinBalance";
    }

}
