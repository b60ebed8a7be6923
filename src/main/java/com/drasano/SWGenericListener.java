/*
 * Callback with begin, finish and error events, used here for the offer wall.
 */
package com.drasano;

public interface SWGenericListener {
    void onBegan();
    void onFinished();
    void onError(String error);
}
