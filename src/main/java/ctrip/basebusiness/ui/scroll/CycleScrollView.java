package ctrip.basebusiness.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of items that scrolls; a tap on an item reports its position.
 */
public class CycleScrollView extends HorizontalScrollView {
    private final LinearLayout container;
    private OnItemClickListener onItemClickListener;

    public CycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Appends an item; its position is its index in the strip. */
    public void addItem(View item) {
        final int position = container.getChildCount();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        container.addView(item);
    }

    public interface OnItemClickListener {
        boolean onItemClick(int position);
    }
}
