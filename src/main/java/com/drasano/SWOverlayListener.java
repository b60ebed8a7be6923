/*
 * Callback for overlay screens: told when one finishes showing, is dismissed, or reports an error.
 */
package com.drasano;

public interface SWOverlayListener {
    public void onFinished();
    public void onDismissed();
    public void onError(String error);
}
