// Stand-in for the Corona SDK's runtime (host program of the Corona plug-in): the runtime a task
// sent through CoronaRuntimeTaskDispatcher runs with; it gives the task the runtime's Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState luaState;

	CoronaRuntime(LuaState luaState) {
		this.luaState = luaState;
	}

	public LuaState getLuaState() {
		return luaState;
	}
}
