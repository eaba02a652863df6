package com.ctrip.ubt.mobile.common;

/**
 * A state of the dispatcher loop; process returns the next state (Constant).
 */
public interface IState {
    int process();
}
