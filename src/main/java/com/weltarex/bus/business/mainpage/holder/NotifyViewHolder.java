/*
 * Shows notices in a flipping marquee. bind ignores null or empty data; otherwise it builds a
 * MarqueeAdapter over the notice items, installs it on the MarqueeView and starts flipping. Item
 * clicks reach a listener with an empty body.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.util.listener.ItemClickListener;
import com.weltarex.bus.business.framework.view.marqueen.MarqueeBaseAdapter;
import com.weltarex.bus.business.framework.view.marqueen.MarqueeView;
import com.weltarex.bus.business.model.mainpage.NotifyEntity;
import com.weltarex.bus.business.util.MarqueeAdapter;

public class NotifyViewHolder extends BaseViewHolder<NotifyEntity> {

    /**
     * Holds the same Context as the inherited field and is the one used to build the adapter.
     */
    private Context context2;
    private MarqueeView<RelativeLayout, NotifyEntity.InnerNotifyEntityItem> marqueeView;

    public NotifyViewHolder(Context context, View itemView) {
        super(context, itemView);

        context2 = context;
        marqueeView = itemView.findViewById(R.id.marqueeView);
    }

    @Override
    public void bind(NotifyEntity notifyEntityList) {
        // Null or empty data returns early, so the marquee keeps any items from an earlier bind.
        if (notifyEntityList == null || notifyEntityList.getData() == null || notifyEntityList.getData().size() <= 0) {
            return;
        }

        MarqueeBaseAdapter<RelativeLayout, NotifyEntity.InnerNotifyEntityItem> marqueeAdapter = new MarqueeAdapter(context2);
        marqueeAdapter.setData(notifyEntityList.getData());

        // The adapter is installed before startFlipping, so flipping runs over the new items. Each
        // bind creates a fresh adapter.
        marqueeView.setMarqueeFactory(marqueeAdapter);

        marqueeView.startFlipping();

        marqueeView.setOnItemClickListener(new ItemClickListener<RelativeLayout, NotifyEntity.InnerNotifyEntityItem>() {
            @Override
            public void onItemClick(RelativeLayout relativeLayout, NotifyEntity.InnerNotifyEntityItem o, int position) {

            }
        });

    }
}
