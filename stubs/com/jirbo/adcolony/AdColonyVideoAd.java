// Stand-in for the AdColony video ad (com.jirbo.adcolony.AdColonyVideoAd): plays the video that
// AdColony.setVideoReady made ready (started, then finished), else shows nothing.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd {

	public boolean isReady() {
		return AdColony.videoReady;
	}

	public void show(AdColonyVideoListener listener) {
		if (!AdColony.videoReady) {
			Log.i(AdColony.TAG, "show: no video ready");
			return;
		}
		AdColony.videoReady = false;
		Log.i(AdColony.TAG, "show: playing video");
		if (listener != null) {
			listener.onAdColonyVideoStarted();
			listener.onAdColonyVideoFinished();
		}
	}
}
