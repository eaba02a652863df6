/*
 * Turns a pull-to-refresh GridView into a paged list. A pull from the top calls
 * LoadMoreListener.onRefresh. Reaching the last item, or a pull from the bottom once that is
 * enabled, calls onMore. The flags hasMore and isLoading let onMore fire once per page, and the
 * caller must end every load with onRefreshComplete(boolean), which clears isLoading, records
 * whether more pages exist and switches the allowed pull directions.
 */
package com.weltarex.bus.business.framework.view.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/***
 *
 * 使用时必须设置适配器，因为
 * 上拉加载等需要判断适配器是否为空
 */
public class RefreshLoadMoreGridView extends PullToRefreshGridView implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Set while a reload or page load runs; blocks further onMore calls until
     * onRefreshComplete(boolean) clears it.
     */
    public boolean isLoading = false;
    // 是否还有更多数据可以加载
    private boolean hasMore = true;

     // 上拉刷新监听
    private LoadMoreListener loadMoreListener;

    public RefreshLoadMoreGridView(Context context) {

        super(context);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, Mode mode) {

        super(context, mode);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, Mode mode, AnimationStyle animStyle) {

        super(context, mode, animStyle);
        initView();
    }

    /**
     * Starts in pull-from-start mode, so the bottom pull is offered only after
     * onRefreshComplete(boolean) reports more data for a non-empty adapter.
     */
    private void initView() {

        // 1.通过最后一项是否显示决定是否上拉加载
        setOnLastItemVisibleListener(this);

        // 2.设置刷新监听
        setOnRefreshListener(this);

        // 3.只允许下拉刷新
        setMode(Mode.PULL_FROM_START);
        // 4.关闭超过距离使劲拉扯效果
        setPullToRefreshOverScrollEnabled(false);
        // 5.刷新时允许滚动
        setScrollingWhileRefreshingEnabled(true);

    }

    /**
     * 开放加载更多接口
     */
    public void setOnRefreshLoadMoreListener(LoadMoreListener loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
    }

    /***
     * 加载更多事件回调
     */
    @Override
    public void onLastItemVisible() {

        // 1.内容为空不实现多加载更多
        if (isAdapterEmpty()) {

            return;
        }

        // 2.如果有更多，则加载更多
        if (hasMore && !isLoading) {

            if (loadMoreListener != null) {

                setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
                // The flag is set before onMore, so last-item callbacks that arrive while the page
                // loads return early; without a listener the flag stays false.
                isLoading = true;
                loadMoreListener.onMore();
            }
        }
    }


    /**
     * 加载更多完毕
     *
     * @param newHasMore : 是否有更多数据可以加载
     */
    public void onRefreshComplete(boolean newHasMore) {

        // 1.刷新完成
        onRefreshComplete();
        // 2.允许再次获取"加载更多回调"
        isLoading = false;
        // 3.是否有更多数据
        hasMore = newHasMore;
        // The bottom pull becomes available only when more data exists and the adapter has items;
        // for example, a first page that returns nothing leaves only pull-down enabled.
        if (hasMore) {

            if (!isAdapterEmpty()) {

                setMode(PullToRefreshBase.Mode.BOTH);

            } else {

                setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        } else {

            setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }


    /**
     * 已废弃，请调用 onRefreshComplete(boolean)
     */
    @Deprecated
    @Override
    public void onRefreshComplete() {

        // Only ends the refresh animation and leaves isLoading as it was, so after calling this
        // alone onMore does not fire again until onRefreshComplete(boolean) runs.
        super.onRefreshComplete();
    }

    /**
     * 适配器是否为空
     */
    private boolean isAdapterEmpty() {

        return (this.getRefreshableView().getAdapter() == null) || (this.getRefreshableView().getAdapter().getCount() == 0);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

        // 1.重置为有更多，并标记为加载中
        hasMore = true;
        // Marking the list as loading here keeps the last-item callback from starting a page load
        // while the reload runs.
        isLoading = true;
        if (loadMoreListener != null) {

            loadMoreListener.onRefresh();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

        // Shares the guards of onLastItemVisible, so a pull-up during a running load is ignored.
        onLastItemVisible();
    }
}
