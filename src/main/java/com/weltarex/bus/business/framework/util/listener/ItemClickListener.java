package com.weltarex.bus.business.framework.util.listener;

/**
 * Tap on an item view of a list-like view: the view, its data and its position.
 */
public interface ItemClickListener<V, E> {
    void onItemClick(V view, E data, int position);
}
