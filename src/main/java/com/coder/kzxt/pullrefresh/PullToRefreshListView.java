/*
 * Puts a plain ListView inside the pull-to-refresh base. The base's first-item and last-item tests
 * decide readiness, and a ListScrollHandler drives loading when the list is scrolled to its end.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、滚动到底部自动加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private ListScrollHandler mScrollHandler;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollHandler = new ListScrollHandler();
		// The handler must stay the list's only scroll listener. Callers add theirs through
		// setOnScrollListener on this class.
		getRefreshableView().setOnScrollListener(mScrollHandler);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	/** 列表的滚动监听（由本控件转发，自身的滚动加载照常进行） */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollHandler.setOuterListener(listener);
	}
}
