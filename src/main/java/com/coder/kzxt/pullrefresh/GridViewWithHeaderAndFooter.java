/*
 * A GridView subclass with only the two standard constructors and no behaviour of its own, used as
 * the refreshable view inside PullToRefreshGridView.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * PullToRefreshGridView 里的表格。调用者只把它当 GridView 用（setNumColumns、setAdapter……），
 * 加载中/没有更多的提示由 PullToRefreshGridView 显示在表格下方。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
