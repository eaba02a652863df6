/*
 * Keeps a data list and a parallel list of views built by generateMarqueeItemView, so index i of
 * getMarqueeViews shows index i of getData.
 */
package com.weltarex.bus.business.framework.view.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one item view of a {@link MarqueeView} for each data item.
 */
public abstract class MarqueeBaseAdapter<V extends View, E> {

    protected Context mContext;
    private final List<E> data = new ArrayList<>();
    private final List<V> views = new ArrayList<>();

    public MarqueeBaseAdapter(Context context) {
        mContext = context;
    }

    protected abstract V generateMarqueeItemView(E data);

    /**
     * Both lists are rebuilt from scratch on each call, with one new view per item even for
     * duplicates; a null list throws after the old contents are cleared.
     */
    public void setData(List<E> data) {
        this.data.clear();
        this.views.clear();
        this.data.addAll(data);
        for (E item : data) {
            views.add(generateMarqueeItemView(item));
        }
    }

    public List<E> getData() {
        return data;
    }

    public List<V> getMarqueeViews() {
        return views;
    }
}
