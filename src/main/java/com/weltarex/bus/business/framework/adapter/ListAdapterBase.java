/*
 * Holds a context, an item list and an inflater, with count and item lookup that tolerate a null
 * list. addItems and clear refresh attached views through notifyDataSetChanged, which this class
 * skips with an error log when called off the main thread; setItems swaps the list without
 * notifying.
 */
package com.weltarex.bus.business.framework.adapter;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListAdapter的各种子类的基类
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items;

    protected LayoutInflater inflater;

    public ListAdapterBase(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position at or past the end, e.g. position 3 with 3
        // items.
        if (items != null && getCount() > 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items.
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Does not notify; callers refresh with notifyDataSetChanged after replacing the list.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void addItems(List<T> items) {
        if (this.items == null) {
            // With no list yet the passed list is adopted as is; otherwise its elements are
            // appended into the held list, which changes the list given to the constructor or
            // setItems.
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the call is logged and skipped, so attached views are not refreshed.
        if (!checkMainThread("notifyDataSetChanged")) {
            return;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (!checkMainThread("notifyDataSetInvalidated")) {
            return;
        }
        super.notifyDataSetInvalidated();
    }

    private boolean checkMainThread(String methodName) {
        // Compares the current thread's looper with the main looper; a worker thread without a
        // looper fails too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("ERROR", "不能在线程中调用" + methodName + "方法" + this.getClass().getName());
            return false;
        } else {
            return true;
        }
    }

}
