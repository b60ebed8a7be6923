package com.drasano.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWaves;

/**
 * Lua Function "crossSellButtonAtPosition".
 */
public class LuaFunction_crossSellButtonAtPosition implements NamedJavaFunction 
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
		String debugTag = SWavesCoronaContext.getIdentifier();
		
		try 
		{
			// The Lua number is narrowed to int, so a fractional position is truncated before it
			// is matched.
			int xSellBtnPosition = (int) luaState.checkInteger(1);
			
			// Only 0 to 3 map to a corner; any other value leaves the stored position unchanged
			// without an error.
			if(xSellBtnPosition == 0)
			{
				// These strings must match the names postCrossSellButtonAtPosition compares
				// against, or no layout is built.
				SWavesCoronaContext.setXSellButtonPosition("topLeft");
			}else if(xSellBtnPosition == 1)
			{
				SWavesCoronaContext.setXSellButtonPosition("topRight");
			}else if(xSellBtnPosition == 2)
			{
				SWavesCoronaContext.setXSellButtonPosition("bottomLeft");
			}else if(xSellBtnPosition == 3)
			{
				SWavesCoronaContext.setXSellButtonPosition("bottomRight");
			}
		}catch(Exception e)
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
        return "crossSellButtonAtPosition";
    }

}
