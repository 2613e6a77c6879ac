/*
 * Stand-in for the vivo push SDK's IPushActionListener, which can't be had here: the state code of
 * a push call (0 = done).
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
