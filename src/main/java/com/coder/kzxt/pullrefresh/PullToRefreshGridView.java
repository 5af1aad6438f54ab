/*
 * Puts a GridViewWithHeaderAndFooter inside the pull-to-refresh base. The base's first-item and
 * last-item tests decide readiness, and a ListScrollHandler drives loading when the grid is
 * scrolled to its end.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 可下拉刷新、滚动到底部自动加载更多的 GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	private ListScrollHandler mScrollHandler;

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollHandler = new ListScrollHandler();
		// AbsListView keeps one scroll listener, so the handler owns it. Callers go through
		// setOnScrollListener here, otherwise scroll loading would stop.
		getRefreshableView().setOnScrollListener(mScrollHandler);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context) {
		return new GridViewWithHeaderAndFooter(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	/** 表格的滚动监听（由本控件转发，自身的滚动加载照常进行） */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollHandler.setOuterListener(listener);
	}
}
