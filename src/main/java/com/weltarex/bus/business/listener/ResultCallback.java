package com.weltarex.bus.business.listener;

/**
 * Hands back the result of a choice or a task.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
