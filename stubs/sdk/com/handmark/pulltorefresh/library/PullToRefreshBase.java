/*
 * Stand-in for Handmark's Android-PullToRefresh library (com.handmark.pulltorefresh.library), which
 * no registry serves: a layout holding the refreshable view, its modes, the refresh and
 * last-item-visible listeners. A pull is a vertical drag past a threshold that starts while the
 * view is at its start (down) or at its end (up), in a mode that allows that end. Only the members
 * the app calls (with the fork's setRefreshing(Mode)).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Unlike the library, this stub draws no header or loading view and animates nothing: a drag past
 * the threshold just calls the refresh listener when the finger lifts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this != PULL_FROM_END;
        }

        boolean allowsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public enum AnimationStyle { ROTATE, FLIP }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        // The animation style is dropped; the library uses it to pick its loading layout.
        this(context, mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The library clears the other listener kind when one is set; here both stay, and this kind
     * wins in setRefreshing.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * Empty here, like the next setter; the library stores the flag.
     */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
    }

    /** Starts a refresh from the given end, as a pull there does. */
    public final void setRefreshing(Mode from) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return pullFrom(event.getY() - downY) != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Mode from = pullFrom(event.getY() - downY);
            if (from != null) {
                setRefreshing(from);
            }
        }
        return true;
    }

    private Mode pullFrom(float dy) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
        if (refreshing) {
            return null;
        }
        if (dy > slop && mode.allowsStart() && isReadyForPullStart()) {
            return Mode.PULL_FROM_START;
        }
        if (dy < -slop && mode.allowsEnd() && isReadyForPullEnd()) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }
}
