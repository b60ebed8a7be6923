package com.drasano.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.drasano.SWaves;

import java.util.HashMap;

/**
 * Lua Function "recordEventWithProperties".
 */
public class LuaFunction_recordEventWithProperties implements NamedJavaFunction 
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
		
		// If reading the event name fails, an empty name is still recorded below, because only the
		// reading step is inside the try.
		String event = "";
		String keys = null;
		String values = null;
		HashMap<String,String> params = new HashMap<String,String>();
		
		try{
			event = luaState.checkString(1);
			keys = luaState.checkString(2);
			values = luaState.checkString(3);
		} catch(Exception e){
			SWaves.log(debugTag, e);
		}
		
		// Keys and values are '|'-separated lists paired by position.
		if(keys != null && keys.length() > 0 && values != null && values.length() > 0)
		{
			// split takes a regex, so the pipe must be escaped; "a|b" with "1|2" gives {a=1, b=2}.
			String[] keysArray = keys.split("\\|");
			String[] valuesArray = values.split("\\|");
			
			// Pairs stop at the shorter list, so extra keys or values are dropped; a repeated key
			// keeps its last value.
			for(int i = 0; i < keysArray.length && i < valuesArray.length; i++)
			{
				params.put(keysArray[i], valuesArray[i]);
			}
		}
		
  		// This runs even after an argument error, then with an empty or partial map.
  		SWaves.sharedAPI().recordEvent(event, params);
  		
		return 0;
	}
	
	/**
     * Gets the name of the Lua function as it would appear in the Lua script.
     * @return Returns the name of the custom Lua function.
     */
	@Override
	public String getName() 
	{
        return "recordEventWithProperties";
    }

}
