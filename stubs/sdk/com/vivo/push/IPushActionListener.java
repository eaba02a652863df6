package com.vivo.push;

/**
 * Stand-in for vivo's push SDK (not served by any registry): the outcome of a push switch; 0 is
 * success.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
