/*
 * Puts a StaggeredGridView inside the pull-to-refresh base. createRefreshableView supplies the
 * grid, and the two readiness checks report whether the grid rests at its top edge or its bottom
 * edge. An empty grid counts as ready at both ends.
 */
package com.coder.kzxt.pullrefresh.stag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 可下拉刷新的瀑布流
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshStaggeredBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context) {
		return new StaggeredGridView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		StaggeredGridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		// Ready only when row 0 is shown and its top has not scrolled above the top padding: with
		// paddingTop 8, a first child at top 8 passes and one at top 3 does not.
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		StaggeredGridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		if (grid.getLastVisiblePosition() < grid.getCount() - 1) {
			return false;
		}
		// Ready only when the final row is shown and its bottom lies inside the bottom padding.
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	/** 瀑布流的滚动监听 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
