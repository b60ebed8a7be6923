// Stand-in for the Adobe AIR native extension API (com.adobe.fre, host program of the AIR bridge):
// a native context. The runtime gives it the app's activity; each status event sent to ActionScript
// is printed and kept in order.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	/** Every status event dispatched, as "code: level". */
	public final List<String> statusEvents = Collections.synchronizedList(new ArrayList<String>());

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Done by the runtime before ActionScript calls any function. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps and prints the event; AIR instead sends a StatusEvent to ActionScript.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(code + ": " + level);
		System.out.println("StatusEvent " + code + ": " + level);
	}
}
