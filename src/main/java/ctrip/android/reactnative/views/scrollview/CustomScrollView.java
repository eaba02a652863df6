/*
 * Wraps a ScrollView in a pull-to-refresh container: a header layout sits just above the top edge
 * and a footer layout just below the bottom, and each is revealed by scrolling that layout
 * together with the content layout rather than by moving their bounds. dispatchTouchEvent turns
 * finger movement into calls to trackMotionScroll, which advances the scroll state and calls
 * offsetChildrenTopAndBottom to shift the header or footer along with the content. On lift,
 * FlingRunnable either animates an existing offset back, leaving the release height visible when
 * loading starts, or flings, replaying Scroller positions through the same trackMotionScroll path
 * once per animation frame. Callers end loading with settleScrollDone, which shows the finish
 * state and resets the edge after a delay, and destory drops any pending posted work.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import ctrip.foundation.FoundationContextHolder;

/**
 * Holds three children added in initViews in the order header, footer, content; with the default
 * drawing order the content layout is drawn last, over the parts of the other two that overlap it.
 */
public class CustomScrollView extends ViewGroup{
    public static final int TOUCH_MODE_INVALID 	= 1;	//无效的状态
    public static final int TOUCH_MODE_REST 	= 2;	//触摸结束
    public static final int TOUCH_MODE_DOWN 	= 3;	//触摸down
    public static final int TOUCH_MODE_SCROLL 	= 4;	//拖动滑动后的慢慢收回
    public static final int TOUCH_MODE_FLING 	= 5;	//发生fling事件,忽略触摸跟随
    public static final int TOUCH_MODE_RESCROLL = 6;	//ResScroll事件，忽略触摸跟随

    /**
     * Scroll state runs REST, then PULL while an edge is offset below its release height, RELEASE
     * once past it, LOADING_HEADER or LOADING_FOOTER after lift, FINISH from settleScrollDone, and
     * back to REST from mResetEdgeRun.
     */
    public static final int SCROLL_STATE_REST = 1;
    public static final int SCROLL_STATE_PULL = 2;
    public static final int SCROLL_STATE_RELEASE = 3;
    public static final int SCROLL_STATE_LOADING_HEADER = 4;
    public static final int SCROLL_STATE_FINISH = 5;
    public static final int SCROLL_STATE_LOADING_FOOTER = 6;

    /**
     * Position of the previous event; each move measures its delta against this, not against the
     * down point.
     */
    private int mLastEvX;
    private int mLastEvY;
    /**
     * Down position, used on lift to tell a mostly vertical gesture from a horizontal one before
     * flinging.
     */
    private int mDownEvX;
    private int mDownEvY;
    private int mTouchMode;
    /**
     * Height from the last layout pass; FlingRunnable caps each frame's step to one pixel less
     * than this.
     */
    private int mScrollHeight;
    private int mTouchSlop;

    private VelocityTracker mVelocityTracker;	//计算速率
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    private FlingRunnable mFlingRunnable;

    /**
     * -1 means no pointer is tracked; set on down and cleared on up or cancel.
     */
    private int mActivePointerId = -1;

    /**
     * Absolute offsets last reported to the header and footer, so a callback fires only when the
     * offset actually changes.
     */
    private int mLastHeaderOffset;
    private int mLastFooterOffset;

    private int mScrollState = SCROLL_STATE_REST;
    /**
     * Indices supplied by the caller through the setters and matched in getChildViewAt and
     * removeChildView; they stay 0 until set.
     */
    private int mHeaderIndex;
    private int mScrollIndex;
    private int mFooterIndex;

    private ScrollHeader mScrollHeader;
    private ScrollFooter mScrollFooter;
    private ScrollView mScrollView;

    private FrameLayout mHeaderLayout;
    private FrameLayout mFooterLayout;
    private FrameLayout mContentLayout;

    /**
     * Screen density, used to stretch the adjust animation's duration with the distance travelled.
     */
    private float mDensity;

    public CustomScrollView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adding header, footer and content in this order makes the content layout the last child;
     * slop and fling velocity limits come from the platform's scaled ViewConfiguration values.
     */
    private void initViews(@NonNull Context context) {
        mTouchMode = TOUCH_MODE_REST;
        mScrollState = SCROLL_STATE_REST;
        mDensity = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingRunnable = new FlingRunnable();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mHeaderLayout = new FrameLayout(context);
        addView(mHeaderLayout);

        mFooterLayout = new FrameLayout(context);
        addView(mFooterLayout);

        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The width and height arguments are ignored; only a new measure and layout pass is requested.
     */
    public void update(int width, int height){
        requestLayout();
    }

    /**
     * Records the header and its index even when null; only a non-null header replaces the header
     * layout's contents. Pinned to the top of a layout that starts one header height above this
     * view, the header sits just out of sight until that layout is scrolled to a negative y.
     */
    public void setHeader(ScrollHeader scrollHeader, int index){
        mScrollHeader = scrollHeader;
        mHeaderIndex = index;
        if(mScrollHeader != null && mHeaderLayout != null){
            mHeaderLayout.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            mHeaderLayout.addView(mScrollHeader, lp);
            requestLayout();
        }
    }

    /**
     * Mirrors setHeader: the footer is pinned to the bottom of a layout that ends one footer
     * height below this view, so it shows only when that layout is scrolled to a positive y.
     */
    public void setFooter(ScrollFooter scrollFooter, int index){
        mScrollFooter = scrollFooter;
        mFooterIndex = index;
        if(mScrollFooter != null && mFooterLayout != null){
            mFooterLayout.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            mFooterLayout.addView(mScrollFooter, lp);
            requestLayout();
        }
    }

    /**
     * The content fills its layout; its canScrollVertically answers decide when a header or footer
     * may be revealed.
     */
    public void setScrollContent(ScrollView scrollView, int index){
        mScrollView = scrollView;
        mScrollIndex = index;
        if(mScrollView != null && mContentLayout != null){
            mContentLayout.removeAllViews();
            mContentLayout.addView(mScrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            requestLayout();
        }
    }

    /**
     * The header index is checked before the content index, and any other index returns the
     * footer, which may be null; with the default indices of 0, index 0 resolves to the header.
     */
    public View getChildViewAt(int index){
        if(mHeaderIndex == index){
            return mScrollHeader;
        }else if(mScrollIndex == index){
            return mScrollView;
        }else{
            return mScrollFooter;
        }
    }

    /**
     * Uses the same matching as getChildViewAt, so an index matching neither header nor content
     * clears the footer.
     */
    public void removeChildView(int index){
        if(mHeaderIndex == index){
            if(mHeaderLayout != null){
                mHeaderLayout.removeAllViews();
            }
            mScrollHeader = null;
        }else if(mScrollIndex == index){
            if(mContentLayout != null){
                mContentLayout.removeAllViews();
            }
            mScrollView = null;
        }else{
            if(mFooterLayout != null){
                mFooterLayout.removeAllViews();
            }
            mScrollFooter = null;
        }
    }

    /**
     * Positions the layouts so the header and footer views sit just outside the visible area; e.g.
     * height 800, header 100 and footer 80 give a header layout spanning -100 to 800 with its view
     * at -100 to 0, and a footer layout spanning 0 to 880 with its view at 800 to 880.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = r - l;
        int measuredHeight = b - t;
        mScrollHeight = measuredHeight;
        mContentLayout.layout(0,0, measuredWidth, measuredHeight);

        int headerHeight = mHeaderLayout.getMeasuredHeight();
        mHeaderLayout.layout(0, 0 - headerHeight, measuredWidth, measuredHeight);

        int footerHeight = mFooterLayout.getMeasuredHeight();
        mFooterLayout.layout(0, 0, measuredWidth, measuredHeight + footerHeight);
    }

    /**
     * The header and footer layouts are sized from their child's height in the previous measure
     * pass: while that is 0 the spec is UNSPECIFIED so the FrameLayout wraps its content, and
     * later passes pin it EXACTLY to that height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewGroup keeps View's default measuring, so this view's own size comes straight from
        // the incoming specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();

        if(mContentLayout != null){
            mContentLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }

        if(mHeaderLayout != null){
            int headerHight = 0;
            if(mScrollHeader != null){
                headerHight = mScrollHeader.getMeasuredHeight();
            }
            mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHight, headerHight > 0 ?
                            MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
        }

        if(mFooterLayout != null){
            int footerHeight = 0;
            if(mScrollFooter != null){
                footerHeight = mScrollFooter.getMeasuredHeight();
            }
            mFooterLayout.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(footerHeight, footerHeight > 0 ?
                            MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * 是否可以做刷新
     */
    private boolean allowRefresh(){
        // trackMotionScroll, offsetChildrenTopAndBottom and the header callbacks all gate on this
        // check.
        return mScrollHeader != null && mScrollHeader.enableRefresh();
    }

    /**
     * 是否可以做上拉加载
     */
    private boolean allowDrag(){
        return mScrollFooter != null && mScrollFooter.enableDrag();
    }

    /**
     * Only acts while loading: it moves to FINISH, then replaces any pending reset with one posted
     * 360 ms later, so repeated calls leave a single reset queued.
     */
    public void settleScrollDone() {
        if (mScrollState == SCROLL_STATE_LOADING_FOOTER
                || mScrollState == SCROLL_STATE_LOADING_HEADER) {
            onStateChanged(SCROLL_STATE_FINISH);
            removeCallbacks(mResetEdgeRun);
            postDelayed(mResetEdgeRun, 360);
        }
    }

    private void onStateChanged(int state){
        // A direct switch between the two loading states is dropped, so a load in progress at one
        // edge cannot be taken over by the other.
        if(state == SCROLL_STATE_LOADING_FOOTER && mScrollState == SCROLL_STATE_LOADING_HEADER ||
                state == SCROLL_STATE_LOADING_HEADER && mScrollState == SCROLL_STATE_LOADING_FOOTER){
            return;
        }

        boolean topChild = hasPullScrollDown();
        boolean bottomChild = hasDragScrollUp();
        if(state != mScrollState){
            // PULL is accepted only while an edge is actually offset; any other state is stored
            // unconditionally.
            if(state != SCROLL_STATE_PULL || bottomChild || topChild){
                mScrollState = state;
            }
            // A footer loading state is passed to the footer callback as the header loading value,
            // so both listeners receive the same code for loading.
            int changedState = mScrollState;
            if(mScrollState == SCROLL_STATE_LOADING_FOOTER){
                changedState = SCROLL_STATE_LOADING_HEADER;
            }

            // Only one listener is told, the header taking priority; when neither layout is offset
            // the stored state changes without any callback.
            if(topChild && allowRefresh()){
                mScrollHeader.onHeaderStateChange(changedState);
            }else if(bottomChild && allowDrag()){
                mScrollFooter.onFooterStateChange(changedState);
            }
        }
    }


    private void onHeaderOffsetChange(){
        // The header scrolls negative when pulled, so -120 is reported as 120; equal consecutive
        // values are not reported.
        int scrollY = Math.abs(mHeaderLayout.getScrollY());
        if(scrollY != mLastHeaderOffset){
            mLastHeaderOffset = scrollY;
            if(allowRefresh()){
                mScrollHeader.onHeaderOffsetChange(mLastHeaderOffset);
            }
        }
    }

    private void onFooterOffsetChange(){
        int scrollY = Math.abs(mFooterLayout.getScrollY());
        if(scrollY != mLastFooterOffset){
            mLastFooterOffset = scrollY;
            if(allowDrag()){
                mScrollFooter.onFooterOffsetChange(mLastFooterOffset);
            }
        }
    }

    /**
     * The header layout is scrolled negative only while pulled down, and the footer layout
     * positive only while dragged up.
     */
    private boolean hasPullScrollDown(){
        return mContentLayout != null && mHeaderLayout.getScrollY() < 0;
    }

    private boolean hasDragScrollUp(){
        return mContentLayout != null && mFooterLayout.getScrollY() > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without content, or with neither refresh nor drag enabled, events go straight to the
        // children.
        if(mScrollView == null || (!allowRefresh() && !allowDrag())){
            return super.dispatchTouchEvent(event);
        }

        int actionX = (int) event.getX();
        int actionY = (int) event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                mLastEvX = actionX;
                mLastEvY = actionY;
                mDownEvX = actionX;
                mDownEvY = actionY;
                mActivePointerId = event.getPointerId(0);
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(event);
                // Touching during an animation switches straight to SCROLL so the finger takes
                // over the edge immediately; otherwise the first moves decide whether to follow.
                if (mTouchMode == TOUCH_MODE_FLING
                        || mTouchMode == TOUCH_MODE_RESCROLL) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                } else {
                    mTouchMode = TOUCH_MODE_DOWN;
                }
                // The child still receives the down, and returning true keeps the rest of the
                // gesture coming here.
                super.dispatchTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchMode == TOUCH_MODE_INVALID) {
                    break;
                }
                int dx = actionX - mLastEvX;
                int dy = actionY - mLastEvY;

                int dXa = Math.abs(dx);
                int dYa = Math.abs(dy);

                mLastEvX = actionX;
                mLastEvY = actionY;
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(event);

                boolean isRefreshMove = hasPullScrollDown() || hasDragScrollUp();
                //一般滑动事件
                if(isRefreshMove || (dYa > mTouchSlop && dYa > dXa << 1)){
                    boolean hasTopScroll = mScrollView.canScrollVertically(-1);
                    boolean hasBottomMore = mScrollView.canScrollVertically(1);

                    int headerScroll = mHeaderLayout.getScrollY();
                    int footerScroll = mFooterLayout.getScrollY();

                    // From DOWN, following starts only when the content cannot scroll toward the
                    // edge that would open, so ordinary content scrolling is left to the
                    // ScrollView.
                    if (mTouchMode == TOUCH_MODE_DOWN) {
                        if (!hasTopScroll && !hasBottomMore) {
                            //ScrollView上下都无法滑动时，直接跟随滑动
                            mTouchMode = TOUCH_MODE_SCROLL;
                        }
                        if (headerScroll <= 0 && !hasTopScroll) {
                            //如果刷新头在显示位置上面的时候，则直接跟随滑动
                            mTouchMode = TOUCH_MODE_SCROLL;
                        }
                        if (footerScroll >= 0 && !hasBottomMore) {
                            //如果加载头没有显示则，直接跟随滑动
                            mTouchMode = TOUCH_MODE_SCROLL;
                        }
                    }

                    if (mTouchMode == TOUCH_MODE_SCROLL) {
                        // If the tracked pointer is gone from this event, the first pointer
                        // becomes the one whose velocity is read on lift.
                        int pointerIndex = event.findPointerIndex(mActivePointerId);
                        if (pointerIndex == -1) {
                            mActivePointerId = event.getPointerId(0);
                        }
                        trackMotionScroll(dy, false);
                    }
                    // While an edge is offset the move is consumed and not dispatched, so the
                    // ScrollView does not scroll at the same time; other moves fall through to the
                    // children.
                    if(isRefreshMove){
                        return true;
                    }
                }
                break;
        }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                //首先处理头部和底部的对齐逻辑
                if (mFlingRunnable == null) {
                    mFlingRunnable = new FlingRunnable();
                }
                //如果在有底部或者刷新头的偏移情况，则不作fling，直接作回弹处理
                if (!mFlingRunnable.scrollToAdjustViewsUpOrDown()) {
                    int dx = actionX - mDownEvX;
                    int dy = actionY - mDownEvY;
                    int initialDx = Math.abs(dx);
                    int initialDY = Math.abs(dy);
                    //获取手松开时当前y轴的滑动加速度值，FlingRunnable会根据这个速率来处理fling事件
                    if (initialDx <= initialDY) {
                        int initialVelocity = 0;
                        if (mVelocityTracker != null) {
                            // Velocity is in pixels per second, capped at the platform maximum.
                            mVelocityTracker.computeCurrentVelocity(1000,
                                    mMaximumVelocity);
                            initialVelocity = (int) mVelocityTracker
                                    .getYVelocity(mActivePointerId);
                        }
                        if (Math.abs(initialVelocity) > mMinimumVelocity) {
                            if (mFlingRunnable == null) {
                                mFlingRunnable = new FlingRunnable();
                            }
                            //开始滑动
                            mFlingRunnable.startScroll(-initialVelocity);
                        } else {
                            mTouchMode = TOUCH_MODE_REST;
                            if (mFlingRunnable != null) {
                                mFlingRunnable.endFling();
                            }
                        }
                    }
                }
                // The tracker is recycled on every lift or cancel; the next down obtains a fresh
                // one.
                recycleVelocityTracker();
                mActivePointerId = -1;
                break;
        }
        }
        // Downs, unconsumed moves, lifts and other actions all still reach the children here.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when an edge is already past its maximum offset and the step is dropped, and
     * false after applying the step, which moves nothing when neither edge may show.
     */
    private boolean trackMotionScroll(int deltaY, boolean isFromFling) {
        boolean hasTopScroll = mScrollView.canScrollVertically(-1);
        boolean hasBottomMore = mScrollView.canScrollVertically(1);
        int headerScroll = mHeaderLayout.getScrollY();
        int footerScroll = mFooterLayout.getScrollY();
        //是否显示下拉刷新头，此时下拉刷新有两种状态:1是正在跟随手指移动；2是fling新动作的出现
        boolean isShowHeader = allowRefresh() && ((headerScroll <= 0 &&
                !hasTopScroll) || (headerScroll < 0 && isFromFling));
        //是否显示底部加载头，此时底部加载头有两种状态:1是正在跟随手指移动；2是fling新动作的出现
        boolean isShowFooter = allowDrag() && ((footerScroll >= 0 &&
                !hasBottomMore) || (footerScroll > 0 && isFromFling));

        //如果ScrollView上下都无法滑动，则不显示加载头
        if (!hasTopScroll && !hasBottomMore) {
            // When the content cannot scroll either way only the header may show, so a short list
            // never reveals the footer.
            isShowFooter = false;
        }

        //如果刷新头和加载头都不显示
        if (!isShowHeader && !isShowFooter) {
            //如果处于下拉状态，恢复到初始状态
            if (mScrollState == SCROLL_STATE_PULL) {
                onStateChanged(SCROLL_STATE_REST);
            }
        } else {
            if (mTouchMode == TOUCH_MODE_SCROLL) {
                //如果是Touch Move触发的TrackMotion事件，则把滑动加速度缩小
                deltaY = (int) (deltaY / 1.7f);
                if(isShowHeader && mScrollState != SCROLL_STATE_LOADING_FOOTER){
                    // Without a header the release threshold falls back to three quarters of the
                    // header layout's height, e.g. 160 gives 120.
                    int maxPullHeight = (int) (mHeaderLayout.getMeasuredHeight() * 0.75);
                    int releaseHeight = (mScrollHeader != null) ? mScrollHeader.getReleaseHeight() : maxPullHeight;
                    // With a release height of 120, an offset of -130 moves PULL or FINISH to
                    // RELEASE, while -90 moves REST, PULL, RELEASE or FINISH to PULL.
                    if (Math.abs(headerScroll) >= releaseHeight) {
                        if (mScrollState == SCROLL_STATE_PULL
                                || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else {
                        if (mScrollState == SCROLL_STATE_REST
                                || mScrollState == SCROLL_STATE_PULL
                                || mScrollState == SCROLL_STATE_RELEASE
                                || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_PULL);
                        }
                    }
                }

                if(isShowFooter && mScrollState != SCROLL_STATE_LOADING_HEADER){
                    // The footer's fallback threshold is also three quarters of the header
                    // layout's height.
                    int maxDragHeight = (int) (mHeaderLayout.getMeasuredHeight() * 0.75);
                    int releaseHeight = (mScrollFooter != null) ? mScrollFooter.getReleaseHeight() : maxDragHeight;
                    if (Math.abs(footerScroll) >= releaseHeight) {
                        if (mScrollState == SCROLL_STATE_PULL
                                || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else {
                        if (mScrollState == SCROLL_STATE_REST
                                || mScrollState == SCROLL_STATE_PULL
                                || mScrollState == SCROLL_STATE_RELEASE
                                || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_PULL);
                        }
                    }
                }
            }
            // During a fling the step is damped only while an edge is involved, and the fling
            // stops once that edge passes its maximum offset.
            if (mTouchMode == TOUCH_MODE_FLING) {
                //如果是Fling触发的Track，则把回弹范围缩小，方便头部或者底部在高速滑动中被看到
                if (!hasTopScroll) {
                    deltaY = (int) (deltaY / 1.7f);
                    int heightRefresh = mHeaderLayout.getMeasuredHeight();
                    int maxScroll = (mScrollHeader != null) ? mScrollHeader.getMaxPullHeight(): heightRefresh;
                    // 如果在最顶部
                    if (Math.abs(headerScroll) > maxScroll) {
                        return true;
                    }
                } else if (!hasBottomMore) {
                    // The footer limit applies only while the header is not pulled down.
                    if (headerScroll >= 0) {
                        deltaY = (int) (deltaY / 1.7f);
                        int heightRefresh = mFooterLayout.getMeasuredHeight();
                        int maxScroll = (mScrollFooter != null) ? mScrollFooter.getMaxDragHeight() : heightRefresh;
                        //如果在最底部
                        if (Math.abs(footerScroll) > maxScroll) {
                            return true;
                        }
                    }
                }
            } else {
                //头部事件
                if (deltaY > 0) {
                    int heightRefresh = mHeaderLayout.getMeasuredHeight();
                    int maxScroll = (mScrollHeader != null) ? mScrollHeader.getMaxPullHeight()
                            : heightRefresh;
                    // The check precedes the move, so the offset can pass the maximum by up to one
                    // step before further pulling stops, e.g. 310 with a maximum of 300.
                    if (Math.abs(headerScroll) > maxScroll) {
                        return true;
                    }
                } else if(deltaY < 0 && headerScroll >= 0) {
                    int heightRefresh = mFooterLayout.getMeasuredHeight();
                    int maxScroll = (mScrollFooter != null) ? mScrollFooter.getMaxDragHeight() : heightRefresh;
                    if (Math.abs(footerScroll) > maxScroll) {
                        return true;
                    }
                }
            }
        }
        // The step reaches the layouts only when no limit was hit.
        offsetChildrenTopAndBottom(deltaY, isFromFling);
        invalidate();
        return false;
    }

    /**
     * Repeats trackMotionScroll's visibility rules on the same scroll values, giving the header
     * priority over the footer.
     */
    private void offsetChildrenTopAndBottom(int offset, boolean isFromFling){
        boolean hasTopScroll = mScrollView.canScrollVertically(-1);
        boolean hasBottomMore = mScrollView.canScrollVertically(1);
        int headerScroll = mHeaderLayout.getScrollY();
        int footerScroll = mFooterLayout.getScrollY();
        boolean isShowHeader = allowRefresh() && ((headerScroll <= 0 &&
                !hasTopScroll) || (headerScroll < 0 && isFromFling));
        boolean isShowFooter = allowDrag() && ((footerScroll >= 0 &&
                !hasBottomMore) || (footerScroll > 0 && isFromFling));
        if (!hasTopScroll && !hasBottomMore) {
            isShowFooter = false;
        }
        if(isShowHeader){
            // A retracting step never overshoots the rest position, e.g. headerScroll -30 with
            // offset -50 becomes -30 and the header ends at 0.
            if(offset <= 0 && Math.abs(offset) > Math.abs(headerScroll)){
                offset = -Math.abs(headerScroll);
            }
            // A positive offset makes the header's scroll y more negative and so reveals it;
            // scrolling the content by the same amount keeps it attached just below the header.
            mHeaderLayout.scrollBy(0, -offset);
            mContentLayout.scrollBy(0, -offset);
            onHeaderOffsetChange();
        } else if(isShowFooter){
            // Likewise, footerScroll 40 with offset 60 becomes 40, returning the footer exactly to
            // 0.
            if(offset >= 0 && Math.abs(offset) > Math.abs(footerScroll)){
                offset = Math.abs(footerScroll);
            }
            mFooterLayout.scrollBy(0, -offset);
            mContentLayout.scrollBy(0, -offset);
            onFooterOffsetChange();
        }
    }



    /**
     * Runs after settleScrollDone has set FINISH, so any remaining offset animates fully back;
     * REST is reported right away, while that animation is only beginning.
     */
    private Runnable mResetEdgeRun = new Runnable() {
        @Override
        public void run() {
            if(hasPullScrollDown() || hasDragScrollUp()){
                if(mFlingRunnable != null){
                    mFlingRunnable.scrollToAdjustViewsUpOrDown();
                }
            }
            onStateChanged(SCROLL_STATE_REST);
        }
    };

    /**
     * Drives both the release adjustment and velocity flings, advancing by one Scroller step per
     * posted animation frame.
     */
    private class FlingRunnable implements Runnable{
        /**
         * Scroller y from the previous frame; each frame's step is this minus the current y, so
         * only differences matter.
         */
        private int mLastFlingY;

        /**
         * Ease-out curve f(t) = (t - 1)^5 + 1, used by startScroll animations only since fling
         * uses Scroller's own deceleration; at t = 0.5 it gives 0.96875, so most of the distance
         * is covered early.
         */
        private Scroller mScroller = new Scroller(getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float result;
                    --input;
                result = input * input * input * input * input + 1.0f;
                return result;
            }
        });


        /**
         * Starting at Integer.MAX_VALUE for a negative distance and 0 otherwise keeps the
         * arithmetic within int range; a positive distance yields negative steps, which retract
         * the header.
         */
        void startScroll(int distance, int duration){
            if(!mScroller.isFinished()){
                mScroller.abortAnimation();
            }
            mLastFlingY = distance < 0 ? Integer.MAX_VALUE : 0;
            mScroller.startScroll(0, mLastFlingY, 0, distance, duration);
            // Callers from scrollToAdjustViewsUpOrDown override this with RESCROLL right after.
            mTouchMode = TOUCH_MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }

        void startScroll(int initialVelocity){
            if(!mScroller.isFinished()){
                mScroller.abortAnimation();
            }
            // Downward flings start at 250 dp and upward ones at 0, while the Scroller keeps y
            // between 0 and 200 dp, with density taken from the application context.
            mLastFlingY = initialVelocity < 0 ? (int)(250 * FoundationContextHolder.context.getResources().getDisplayMetrics().density) : 0;
            int overFlingDistance = (int) (200 * FoundationContextHolder.context.getResources().getDisplayMetrics().density);
            mScroller.fling(0, mLastFlingY, 0, initialVelocity, 0, Integer.MAX_VALUE,
                    0, overFlingDistance);
            mTouchMode = TOUCH_MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }

        /**
         * While loading the mode becomes RESCROLL, otherwise REST; an edge is settled after a
         * fling, or after a finger scroll only when past the release height.
         */
        void endFling(){
            final int touchMode = mTouchMode;
            if (mScrollState == SCROLL_STATE_LOADING_HEADER
                    || mScrollState == SCROLL_STATE_LOADING_FOOTER) {
                mTouchMode = TOUCH_MODE_RESCROLL;
            } else {
                mTouchMode = TOUCH_MODE_REST;
            }
            removeCallbacks(this);
            mScroller.abortAnimation();
            if (touchMode == TOUCH_MODE_FLING) {
                scrollToAdjustViewsUpOrDown();
            } else if (touchMode == TOUCH_MODE_SCROLL) {
                // if finger might still on the screen
                if (mScrollState == SCROLL_STATE_RELEASE) {
                    // scroll to finish state
                    scrollToAdjustViewsUpOrDown();
                }
            }
        }

        /**
         * Starts an animation that settles an offset edge and returns true, also returning true
         * when there is no content; it returns false only when both edges are at rest.
         */
        boolean scrollToAdjustViewsUpOrDown(){
            if(mScrollView != null){
                int headerScroll = mHeaderLayout.getScrollY();
                int footerScroll = mFooterLayout.getScrollY();
                if(headerScroll < 0){
                    int releaseHeight = mHeaderLayout.getMeasuredHeight();
                    if(mScrollHeader != null){
                        releaseHeight = mScrollHeader.getReleaseHeight();
                    }
                    // e.g. headerScroll -200 with release height 120 in RELEASE starts loading and
                    // animates 80 px, leaving -120; at density 2 that takes 200 + 40 = 240 ms.
                    // While already loading and pulled past the release height it returns to that
                    // height; in all other cases the header retracts fully.
                    if (mScrollState == SCROLL_STATE_RELEASE) {
                        onStateChanged(SCROLL_STATE_LOADING_HEADER);
                        headerScroll += releaseHeight;
                    } else if (mScrollState == SCROLL_STATE_LOADING_HEADER) {
                        if (Math.abs(headerScroll) > releaseHeight) {
                            headerScroll += releaseHeight;
                        }
                    }
                    startScroll(-headerScroll, 200 + (int)Math.abs(headerScroll / mDensity));
                    mTouchMode = TOUCH_MODE_RESCROLL;
                } else if(footerScroll > 0){
                    // Negated so the distance is negative and the steps positive, which lowers the
                    // footer's scroll; e.g. 150 with release height 100 in RELEASE becomes -50 and
                    // the footer stops at 100.
                    footerScroll = -footerScroll;
                    int releaseHeight = mFooterLayout.getMeasuredHeight();
                    if(mScrollFooter != null){
                        releaseHeight = mScrollFooter.getReleaseHeight();
                    }
                    if(mScrollState == SCROLL_STATE_RELEASE){
                        onStateChanged(SCROLL_STATE_LOADING_FOOTER);

                        footerScroll += releaseHeight;
                    } else if(mScrollState == SCROLL_STATE_LOADING_FOOTER){
                        if(Math.abs(footerScroll) > releaseHeight){
                            footerScroll += releaseHeight;
                        }
                    }
                    startScroll(footerScroll, 200 + (int)Math.abs(footerScroll / mDensity));
                    mTouchMode = TOUCH_MODE_RESCROLL;
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void run() {
            // Fling and adjust steps always proceed; while a finger is down the animation runs on
            // until the scroller finishes, and any other mode ends the animation.
            switch (mTouchMode){
                case TOUCH_MODE_FLING:
                case TOUCH_MODE_RESCROLL:{
                    break;
                }
                case TOUCH_MODE_SCROLL:{
                    if(mScroller.isFinished()){
                        return;
                    }
                } break;
                default:{
                    endFling();
                    return;
                }
            }
            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int y = scroller.getCurrY();
            // e.g. last y 500 and current y 460 give a step of 40, which moves the content down by
            // 40.
            int delta = mLastFlingY - y;
            if(delta > 0){
                // With a height of 800, a single frame moves at most 799 px either way.
                delta = Math.min(mScrollHeight - 1, delta);
            }else {
                delta = Math.max(-(mScrollHeight - 1), delta);
            }
            int motionViewPrevTop = delta;
            // 滑动到头部或底部的最大范围时停止
            boolean atEdge = trackMotionScroll(motionViewPrevTop, true) && motionViewPrevTop != 0;
            final int touchMode = mTouchMode;
            // Hitting a limit or running out of scroller steps ends the animation, and a fling is
            // then settled by scrollToAdjustViewsUpOrDown.
            if (atEdge) {
                endFling();
                if (touchMode == TOUCH_MODE_FLING) {
                    scrollToAdjustViewsUpOrDown();
                }
            } else if (more) {
                    mLastFlingY = y;
                    ViewCompat.postOnAnimation(CustomScrollView.this, this);

            } else {
                endFling();
                if (touchMode == TOUCH_MODE_FLING) {
                    scrollToAdjustViewsUpOrDown();
                }
            }
        }

    }

    /**
     * Down clears any existing tracker, moves create one if it is missing, and lift or cancel
     * recycles it.
     */
    private void initOrResetVelocityTracker(){
        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain();
        }else{
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists(){
        if(mVelocityTracker == null){
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker(){
        if(mVelocityTracker != null){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Re-measures at the current exact size and lays out again in place.
     */
    private final Runnable mMeasureRun = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(
                    getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Removes every runnable this view may post, so none runs after teardown.
     */
    public void destory(){
        removeCallbacks(mMeasureRun);
        removeCallbacks(mResetEdgeRun);
        if(mFlingRunnable != null){
            removeCallbacks(mFlingRunnable);
        }
    }
}
