/*
 * Callback for a video ad: told when it begins, finishes or fails.
 */
package com.drasano;

public interface SWVideoAdListener  {
    void onFinished();
    void onBegan();
    void onFailed();
}
