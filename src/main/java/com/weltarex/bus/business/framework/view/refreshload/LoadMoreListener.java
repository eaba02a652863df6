/*
 * Callbacks a refreshable list fires to reload data or to fetch another page.
 */
package com.weltarex.bus.business.framework.view.refreshload;

public interface LoadMoreListener {
	// 加载更多监听
	public void onMore();

	// 下拉刷新
	public void onRefresh();
}
