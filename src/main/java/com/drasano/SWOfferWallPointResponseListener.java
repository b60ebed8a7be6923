/*
 * Callback for offer wall point queries: receives a currency name and amount, or two error texts.
 */
package com.drasano;

public interface SWOfferWallPointResponseListener {
    public void onReceive(String currencyName, int amount);
    public void onError(String error, String detailedError);
}
