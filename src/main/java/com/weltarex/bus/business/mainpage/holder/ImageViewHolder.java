/*
 * Plain RecyclerView holder that keeps a caller-supplied ImageView, so an adapter can reach it
 * through getImageView without looking it up again.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    private View view;
    private ImageView imageView;

    public ImageViewHolder(View itemView, ImageView imageView) {
        super(itemView);
        this.view = itemView;
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
