/*
 * Builds each line of the home notice marquee from one notice. The base adapter hands over a
 * notice; this class returns a relative layout filled by a single text view showing its title.
 */
package com.weltarex.bus.business.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarex.bus.business.framework.view.marqueen.MarqueeBaseAdapter;
import com.weltarex.bus.business.model.mainpage.NotifyEntity;

/**
 * One line of the home notice marquee: the notice's title.
 */
public class MarqueeAdapter extends MarqueeBaseAdapter<RelativeLayout, NotifyEntity.InnerNotifyEntityItem> {

    public MarqueeAdapter(Context context) {
        super(context);
    }

    @Override
    protected RelativeLayout generateMarqueeItemView(NotifyEntity.InnerNotifyEntityItem data) {
        // Builds new views on each call; nothing is reused, so each notice gets its own layout.
        RelativeLayout layout = new RelativeLayout(mContext);
        TextView title = new TextView(mContext);
        // One line with an ellipsis at the end, so a long title cannot grow the marquee row.
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.parseColor("#333333"));
        // Scaled pixels, so the size follows the user's font setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setGravity(Gravity.CENTER_VERTICAL);
        // A null title leaves the text empty.
        title.setText(data.getTitle());
        // Fills the layout both ways, so the vertical centring of the text applies over the whole
        // row.
        layout.addView(title, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
