/*
 * Holder for a static-tag row. Its bind ignores the entity, so the row shows only what its layout
 * provides.
 */
package com.weltarex.bus.business.mainpage.holder;

import android.content.Context;
import android.view.View;

import com.weltarex.bus.business.model.mainpage.StaticTagEntity;

public class StaticTagViewHolder extends BaseViewHolder<StaticTagEntity> {

    public StaticTagViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(StaticTagEntity staticTagEntity) {

    }
}
