/*
 * A process-wide singleton that holds two debug switches loaded from a private preferences file
 * named after the class. Until initState runs, the getters return false and 0.
 */
package com.drasano.emojipophk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Debug switches read from the app's own preferences: off and version 0 unless set there.
 */
public class DebugState {

	private static DebugState sharedState;

	private boolean debug = false;
	private long version = 0;

	public static synchronized DebugState sharedState() {
		if (sharedState == null) {
			sharedState = new DebugState();
		}
		return sharedState;
	}

	/**
	 * Reads the file once. Later changes to the stored values are not seen until initState is
	 * called again.
	 */
	public void initState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				DebugState.class.getSimpleName(), Context.MODE_PRIVATE);
		debug = prefs.getBoolean("debug", false);
		version = prefs.getLong("version", 0);
	}

	public boolean isDebug() {
		return debug;
	}

	public long getVersion() {
		return version;
	}
}
