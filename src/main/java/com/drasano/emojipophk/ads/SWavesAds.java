package com.drasano.emojipophk.ads;

import android.app.Activity;
import android.util.Log;

import com.drasano.SWOverlayListener;
import com.drasano.SWVideoAdListener;
import com.drasano.SWaves;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * The game's ads through the SWaves SDK: the rewarded (incentive) video, and the cross-sell
 * overlay. SWaves must be initialized first. The listener hears of them on the UI thread of the
 * activity given to init.
 */
public class SWavesAds {

	static final String TAG = "SWavesAds";

	public interface EventListener {
		/** The rewarded video was watched to the end. */
		public void onReward();
		public void onOpen();
		public void onClose();
	}

	private Activity activity;
	private boolean debug = false;
	private EventListener listener;

	/**
	 * Must run before showIncentive, whose callbacks post to this activity's UI thread.
	 */
	public void init(Activity activity) {
		this.activity = activity;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Must be set before an ad is shown, because every callback calls it.
	 */
	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	/** Whether a rewarded video is ready to play. */
	public boolean hasIncentiveAds() {
		// Asks AdColony directly, not SWaves.
		boolean ready = new AdColonyVideoAd().isReady();
		log("Incentive ads ready: " + ready);
		return ready;
	}

	/** Plays the rewarded video; watched to the end, it rewards. */
	public void showIncentive() {
		SWaves.sharedAPI().displayVideoAds(new SWVideoAdListener() {
			@Override
			public void onBegan() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onOpen();
					}
				});
			}

			@Override
			public void onFinished() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A finished video always gets onReward before onClose. A failed one gets
						// onClose only.
						listener.onReward();
						listener.onClose();
					}
				});
			}

			@Override
			public void onFailed() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onClose();
					}
				});
			}
		});
	}

	/** Shows the SDK's cross-sell overlay. */
	public void show() {
		// These callbacks are not posted to the UI thread; they run on whatever thread the SDK
		// uses. An error is only logged, so the listener hears no onClose for it.
		SWaves.sharedAPI().showCrossSellOverlay(new SWOverlayListener() {
			@Override
			public void onFinished() {
				listener.onOpen();
			}

			@Override
			public void onDismissed() {
				listener.onClose();
			}

			@Override
			public void onError(String error) {
				log("Cross-sell overlay error: " + error);
			}
		});
	}

	public void onResume() {
		SWaves.sharedAPI().onResume();
	}

	public void onPause() {
		SWaves.sharedAPI().onPause();
	}

	private void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
