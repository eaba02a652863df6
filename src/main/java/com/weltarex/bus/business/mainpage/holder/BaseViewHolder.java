/*
 * Base for the home page holders: it keeps the creating Context, visible within the package, and
 * makes each subclass implement bind.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    Context context;

    BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public abstract void bind(T t);

}
