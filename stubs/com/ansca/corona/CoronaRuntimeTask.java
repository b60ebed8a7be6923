// Stand-in for the Corona SDK's runtime task (host program of the Corona plug-in): work that a
// CoronaRuntimeTaskDispatcher runs on the Lua thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
