package com.drasano.emojipophk;

/**
 * Told whether a feed post reached the game's server.
 */
public interface FBFeedListener {
	public void successCallback();

	/**
	 * Called instead of successCallback when the post did not reach the server.
	 */
	public void failCallback();
}
