/*
 * Puts an ExpandableListView inside the pull-to-refresh base, typed as ListView. The first-item
 * and last-item tests of the base decide readiness, and a ListScrollHandler drives scroll loading.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * 可下拉刷新、滚动到底部自动加载更多的 ExpandableListView（监听类型与 ListView 版相同）
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ListView> {

	private ListScrollHandler mScrollHandler;

	public PullToRefreshExpandableListView(Context context) {
		this(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The handler is installed on the list right after super builds it. AbsListView keeps only
		// one scroll listener, so callers must use setOnScrollListener here; setting one on the
		// list directly would replace the handler and stop scroll loading.
		mScrollHandler = new ListScrollHandler();
		getRefreshableView().setOnScrollListener(mScrollHandler);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ExpandableListView(context);
	}

	@Override
	public ExpandableListView getRefreshableView() {
		// The cast always holds, because createRefreshableView here returns an ExpandableListView.
		return (ExpandableListView) super.getRefreshableView();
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
