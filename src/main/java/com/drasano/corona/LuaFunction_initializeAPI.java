package com.drasano.corona;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWaves;

/**
 * Lua Function "initializeAPI".
 */
public class LuaFunction_initializeAPI implements NamedJavaFunction 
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
		// The tag is fetched before the try so a failure while reading arguments is still logged
		// under it.
		String debugTag = SWavesCoronaContext.getIdentifier();
        
        try 
        {
	   		// Argument 1 is the merchant id and argument 2 the secret; if either is not a string
	   		// the API is never initialised.
	   		String merchantId = luaState.checkString(1);
	   		String swaveSecret = luaState.checkString(2);
	   		// The Corona activity is passed so the API has an Android context.
	   		SWaves.sharedAPI().initializeAPI(CoronaEnvironment.getCoronaActivity(), merchantId, swaveSecret);
	   		
        } catch(Exception e)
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
        return "initializeAPI";
    }
}
