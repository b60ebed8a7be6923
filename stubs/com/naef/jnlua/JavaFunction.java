// Stand-in for JNLua's Java function (the Lua binding Corona plug-ins use): a function callable
// from Lua. It reads its arguments from the state's stack and returns how many results it pushed.
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState luaState);
}
