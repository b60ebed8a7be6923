// Stand-in for the Corona SDK's runtime task dispatcher (host program of the Corona plug-in): sends
// tasks from any thread to the Lua thread, where each runs with the runtime of the given Lua state.
// There is no Lua thread here: the main thread acts as it, since the tests and the README's Corona
// example drive Lua from there, so send posts the task to the main looper, which runs the tasks in
// order when it is next idled.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		runtime = new CoronaRuntime(luaState);
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
