/*
 * A single no-argument callback, so callers can pass a deferred action to run.
 */
package com.weltarex.bus.business.framework.helper;

/**
 * 事件关联类
 */
public interface Action {
    void perform();
}
