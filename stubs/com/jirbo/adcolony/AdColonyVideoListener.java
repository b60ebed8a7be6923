// Stand-in for the AdColony SDK's video callbacks (com.jirbo.adcolony.AdColonyVideoListener).
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoStarted();
	void onAdColonyVideoFinished();
}
