/*
 * Callback for a banner ad request: told when an ad arrives or when the request fails.
 */
package com.drasano;

public interface SWBannerAdListener {
    public void onBannerAdReceived();
    public void onBannerAdFailed(String error);
}
