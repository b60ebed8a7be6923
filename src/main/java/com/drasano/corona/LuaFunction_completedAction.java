package com.drasano.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWaves;

/**
 * Lua Function "completedAction".
 */
public class LuaFunction_completedAction implements NamedJavaFunction 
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
		// The tag is read before the try so a failure in any later step is still logged under this
		// plugin's identifier.
		String debugTag = SWavesCoronaContext.getIdentifier();
		
		try 
		{
			// checkString raises a Lua argument error when argument 1 is missing or not a string;
			// the catch logs it and nothing is sent.
			String actionName = luaState.checkString(1);
			SWaves.sharedAPI().completedAction(actionName);
		}catch(Exception e)
		{
        	SWaves.log(debugTag, e);
        } 
		
		// Nothing is pushed back, so the Lua call always returns no values, even on failure.
		return 0;
	}
	
	/**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
	@Override
	public String getName() 
	{
        return "completedAction";
    }

}
