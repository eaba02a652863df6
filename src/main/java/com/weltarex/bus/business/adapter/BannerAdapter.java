/*
 * Fills a banner RecyclerView with image cells that repeat a cycle of four pictures across an
 * effectively endless item count. onCreateViewHolder hands off to createHolder, which sizes each
 * cell from the screen width. onBindViewHolder hands off to bindHolder, which picks the picture
 * from the position modulo 4 and attaches a click that launches a React Native page through
 * openRnPage. All three use the Context given to the constructor.
 */
package com.weltarex.bus.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.mainpage.holder.ImageViewHolder;
import com.weltarex.bus.business.framework.constants.DTransferConstants;
import com.weltarex.bus.business.framework.helper.ImageLoader2;
import com.weltarex.bus.business.framework.util.DensityUtil;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;

public class BannerAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating, reading screen metrics, loading images and starting the React Native
     * activity; bindHolder binds nothing while it is null.
     */
    private Context context;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    // Practically endless so the banner keeps looping over the four pictures
    @Override
    public int getItemCount() {
        // Because bindHolder chooses the picture with position % 4, the count does not need to
        // match the number of pictures.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageViewHolder createHolder(final ViewGroup parent, int viewType) {

        // The layout is inflated without a parent, so the root gets its size only from the params
        // built below, not from the XML.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This cast requires the image's parent in banner_item_view to be a LinearLayout; any
        // other parent type throws ClassCastException here.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The cell width is the screen width divided by 1.2 and truncated, so a 1080-pixel screen
        // gives 900 pixels for both the root and the image.
        double sWidth = screenWidth / 1.2;
        params.width = new Double(sWidth).intValue();
        // Only the root gets a fixed height of 80dp; the image keeps the height from its XML
        // params.
        params.height = DensityUtil.dp2px(context, 80.0F);
        params2.width = new Double(sWidth).intValue();
        imageView.setLayoutParams(params2);
        view.setLayoutParams(params);
        return new ImageViewHolder(view, imageView);
    }

    public void bindHolder(final ImageViewHolder holder, final int position) {

        // With no context the holder is returned untouched, keeping whatever click listener and
        // image it was last bound with.
        if (context == null) {
            return;
        }
        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRnPage("/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=Article");
            }
        });
        // The cycle starts at PIC_FOR_BANNER_4, so position 5 gives 5 % 4 = 1 and shows
        // PIC_FOR_BANNER_1. Case 0 also uses a different placeholder drawable from the other
        // three.
        switch (position % 4) {
            case 0:
                ImageLoader2.getInstance(context).displayImage(holder.getImageView(), DTransferConstants.PIC_FOR_BANNER_4, R.drawable.bg_login_page);
                break;
            case 1:
                ImageLoader2.getInstance(context).displayImage(holder.getImageView(), DTransferConstants.PIC_FOR_BANNER_1, R.drawable.bg_defult_banner);
                break;
            case 2:
                ImageLoader2.getInstance(context).displayImage(holder.getImageView(), DTransferConstants.PIC_FOR_BANNER_2, R.drawable.bg_defult_banner);
                break;
            case 3:
                ImageLoader2.getInstance(context).displayImage(holder.getImageView(), DTransferConstants.PIC_FOR_BANNER_3, R.drawable.bg_defult_banner);
                break;
        }
    }

    /**
     * The relative bundle path is wrapped in a CRNURL and passed to CRNBaseActivity as the
     * "ComponentName" extra. FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an
     * Activity.
     */
    private void openRnPage(String uri) {
        CRNURL crnurl = new CRNURL(uri);
        Intent rnIntent = new Intent(context, CRNBaseActivity.class);
        rnIntent.putExtra("ComponentName", crnurl);
        rnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(rnIntent);
    }
}
