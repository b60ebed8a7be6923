/*
 * Callback for a tap-points query: receives a currency name and amount, or an error text.
 */
package com.drasano;

public interface OnInteractTapPointsResponseListener {
    void onReceive(String currencyName, int amount);
    void onError(String error);
}
