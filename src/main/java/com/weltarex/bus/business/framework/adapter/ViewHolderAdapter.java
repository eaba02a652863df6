/*
 * Recycles item views with a ViewHolder kept in each view's tag and routes clicks on registered
 * child views back to the subclass. getView inflates getLayoutId on first use, asks
 * createViewHolder for a holder, then calls bindViewHolder for every position; inside
 * bindViewHolder a subclass can pass child views to bindTags, after which a tap on them reaches
 * onItemClick with that row's data, position and holder.
 */
package com.weltarex.bus.business.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltarex.bus.business.framework.AppResources;

import java.util.List;

/**
 * 带ViewHolder的ListAdapter基类，使用时继承这个类即可
 */
public abstract class ViewHolderAdapter<T> extends ListAdapterBase<T> implements View.OnClickListener {

    public ViewHolderAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder = null;
        // With nothing to reuse, the layout is inflated without attaching to parent and the new
        // holder goes into the view's plain tag.
        if (itemView == null) {
            itemView = inflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            // A recycled view carries the holder created for it earlier.
            holder = (ViewHolder) itemView.getTag();
        }
        // Reads items directly, so position must lie within the list.
        bindViewHolder(holder, items.get(position), position);
        return itemView;
    }

    /**
     * 获取布局id
     */
    public abstract int getLayoutId();

    /**
     * 创建ViewHolder
     */
    public abstract ViewHolder createViewHolder(View convertView);

    /**
     * 点击通过bindTags绑定的View时会回调到这个方法，按需使用
     *
     * @param source   点击的View
     * @param data     对应item的数据项
     * @param position 对应item的索引
     * @param holder   对应ViewHolder
     */
    public abstract void onItemClick(View source, T data, int position, ViewHolder holder);

    /**
     * 绑定item中控件的数据
     */
    public abstract void bindViewHolder(ViewHolder holder, T data, int position);

    /**
     * 为view绑定数据、设置监听器并绑定ViewHolder
     *
     * @param targetView 待绑定的View
     * @param data       待绑定的数据
     * @param position   view的索引
     * @param holder     分配给View的ViewHolder
     */
    public void bindTags(View targetView, T data, int position, ViewHolder holder) {
        // The adapter itself is the listener; the keyed tags keep position, data and holder apart
        // from the plain tag used for the item view's holder.
        targetView.setOnClickListener(this);
        targetView.setTag(AppResources.IdRes2.view_holder_position, new Integer(position));
        targetView.setTag(AppResources.IdRes2.view_holder_data, data);
        targetView.setTag(AppResources.IdRes2.view_holder, holder);
    }

    @Override
    public void onClick(View source) {
        // Only views passed through bindTags carry these tags; the cast needs the Integer stored
        // there for the position.
        final int position = (Integer) source.getTag(AppResources.IdRes2.view_holder_position);
        T data = (T) source.getTag(AppResources.IdRes2.view_holder_data);
        ViewHolder holder = (ViewHolder) source.getTag(AppResources.IdRes2.view_holder);
        onItemClick(source, data, position, holder);
    }

    /**
     * ViewHolder基类，子类按需扩展
     */
    public static class ViewHolder {
    }

}
