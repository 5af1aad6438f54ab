/*
 * Puts a ScrollView inside the pull-to-refresh base. With no scroll listener attached, loading
 * more starts only from a pull gesture, and readiness comes from the scroll offset.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// The view is at its top only when its scrollY is exactly 0.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			// A ScrollView with no child counts as being at its bottom.
			return true;
		}
		// Example: a child 2000 px tall inside an 800 px view counts as at the bottom once scrollY
		// reaches 1200.
		return scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
	}
}
