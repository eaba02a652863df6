/*
 * Shows a horizontally scrolling banner list: the constructor attaches a GalleryLayoutManager to
 * the banner RecyclerView once, and bind installs a fresh BannerAdapter each time the row is
 * bound.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.BannerAdapter;
import com.weltarex.bus.business.framework.view.BannerRecyclerView;
import com.weltarex.bus.business.framework.view.GalleryLayoutManager;
import com.weltarex.bus.business.model.mainpage.BannerEntity;

public class BannerViewHolder extends BaseViewHolder<BannerEntity> {

    private BannerRecyclerView bannerView;

    public BannerViewHolder(Context context, View itemView) {
        super(context, itemView);

        bannerView = itemView.findViewById(R.id.ry_banner);

        GalleryLayoutManager manager = new GalleryLayoutManager(0);
        // The starting position is Integer.MAX_VALUE / 2, which is 1073741823, far from both ends
        // of the int position range.
        manager.attach(bannerView, Integer.MAX_VALUE / 2);
        manager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {

            }
        });
    }

    @Override
    public void bind(BannerEntity bannerEntity) {

        // The bound entity is not read; the adapter is built from the holder's context alone and
        // replaces any adapter set by an earlier bind.
        BannerAdapter bannerAdapter = new BannerAdapter(context);

        bannerView.setAdapter(bannerAdapter);

    }
}
