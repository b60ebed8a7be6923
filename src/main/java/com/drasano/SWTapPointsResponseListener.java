/*
 * Callback for a tap-points request: receives a currency name and amount, or two error texts.
 */
package com.drasano;

public interface SWTapPointsResponseListener {
    public void onReceive(String currencyName, int amount);
    public void onError(String error, String detailedError);
}
