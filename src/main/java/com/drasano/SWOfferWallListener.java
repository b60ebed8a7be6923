/*
 * Callback for an offer wall being presented and being dismissed.
 */
package com.drasano;

public interface SWOfferWallListener {
    void onOfferWallPresented();
    void onOfferWallDismissed();
}
