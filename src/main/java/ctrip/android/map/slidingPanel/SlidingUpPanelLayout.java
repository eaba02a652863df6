/*
 * Extends the sliding-up panel library's layout so that tapping the drag view toggles the panel
 * and then tells an optional OnDragViewClick; the listener may be set before or after the drag
 * view, since the field is read at tap time.
 */
package ctrip.android.map.slidingPanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card panel under the map: the sliding-up panel library's layout, whose drag view also tells an
 * OnDragViewClick when it is tapped (after toggling the panel, as the library does).
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {
    private OnDragViewClick mOnDragViewClick;

    public interface OnDragViewClick {
        void onDragViewClick(View view);
    }

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragViewClick(OnDragViewClick onDragViewClick) {
        mOnDragViewClick = onDragViewClick;
    }

    @Override
    public void setDragView(View dragView) {
        super.setDragView(dragView);
        if (dragView != null) {
            dragView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled panel, or one with touch off, ignores the tap, and the
                    // OnDragViewClick is not told.
                    if (!isEnabled() || !isTouchEnabled()) {
                        return;
                    }
                    PanelState state = getPanelState();
                    // Expanded or anchored collapses; otherwise an anchor point below 1 opens to
                    // ANCHORED, else EXPANDED, e.g. anchor 0.5 on a collapsed panel gives
                    // ANCHORED.
                    setPanelState(state == PanelState.EXPANDED || state == PanelState.ANCHORED ? PanelState.COLLAPSED
                            : getAnchorPoint() < 1f ? PanelState.ANCHORED : PanelState.EXPANDED);
                    if (mOnDragViewClick != null) {
                        mOnDragViewClick.onDragViewClick(v);
                    }
                }
            });
        }
    }
}
