/*
 * Shows a mixed home-screen list in a RecyclerView where each entry's runtime class picks its row
 * layout and holder. getItemViewType maps a BaseEntity subclass to one of five int codes,
 * onCreateViewHolder turns that code into an inflated layout plus a matching holder, and
 * onBindViewHolder hands the entity at that position to the holder's bind method. The adapter
 * keeps the caller's list by reference, so replaceItem edits that same list and then triggers a
 * redraw.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.mainpage.holder.BannerViewHolder;
import com.weltarex.bus.business.mainpage.holder.BaseViewHolder;
import com.weltarex.bus.business.mainpage.holder.ChartViewHolder;
import com.weltarex.bus.business.mainpage.holder.MenuViewHolder;
import com.weltarex.bus.business.mainpage.holder.NotifyViewHolder;
import com.weltarex.bus.business.mainpage.holder.StaticTagViewHolder;
import com.weltarex.bus.business.model.mainpage.BannerEntity;
import com.weltarex.bus.business.model.mainpage.BaseEntity;
import com.weltarex.bus.business.model.mainpage.MenuEntity;
import com.weltarex.bus.business.model.mainpage.NotifyEntity;
import com.weltarex.bus.business.model.mainpage.StaticEntity;
import com.weltarex.bus.business.model.mainpage.StaticTagEntity;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Each code is a constant variable (final with a constant initializer), which is what allows
     * it to be used as a case label in onCreateViewHolder.
     */
    private final int bannerViewType = 1;
    private final int menuViewType = 0;
    private final int notifyViewType = 2;
    private final int staticViewType = 3;
    private final int staticTagViewType = 4;

    private final List<BaseEntity> items;
    private Context context;
    private LayoutInflater inflater;

    public HomeAdapter(Context context, List<BaseEntity> items) {
        super();

        this.context = context;
        this.items = items;

        // A null context leaves inflater null, and onCreateViewHolder relies on inflater for every
        // row it builds.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Swaps the entry at pos in place; removing first and then inserting at the same index keeps
     * every other item at its position. An out-of-range pos makes remove throw before the list
     * changes, and the exception is swallowed, so the call does nothing. notifyDataSetChanged
     * rebinds all rows, not just pos.
     */
    public void replaceItem(final BaseEntity entity, final int pos) {
        try {
            this.items.remove(pos);
            this.items.add(pos, entity);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so an entity matching more than one listed class gets the
        // first match. StaticEntity.StaticEntityItem, not StaticEntity itself, selects the chart
        // row, and any unlisted class yields -1.
        BaseEntity entity = items.get(position);

        if (entity instanceof BannerEntity) {
            return bannerViewType;
        } else if (entity instanceof MenuEntity) {
            return menuViewType;
        } else if (entity instanceof NotifyEntity) {
            return notifyViewType;
        } else if (entity instanceof StaticEntity.StaticEntityItem) {
            return staticViewType;
        } else if (entity instanceof StaticTagEntity) {
            return staticTagViewType;
        }

        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        // Each layout is inflated without attaching it to parent, because RecyclerView attaches
        // rows itself. The static type is served by ChartViewHolder.
        switch (viewType) {
            case menuViewType:
                view = inflater.inflate(R.layout.home_menu_view, parent, false);
                return new MenuViewHolder(context, view);
            case bannerViewType:
                view = inflater.inflate(R.layout.home_banner_view, parent, false);
                return new BannerViewHolder(context, view);
            case notifyViewType:
                view = inflater.inflate(R.layout.home_notify_view, parent, false);
                return new NotifyViewHolder(context, view);
            case staticViewType:
                view = inflater.inflate(R.layout.home_static_view, parent, false);
                return new ChartViewHolder(context, view);
            case staticTagViewType:
                view = inflater.inflate(R.layout.home_static_tag_view, parent, false);
                return new StaticTagViewHolder(context, view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
