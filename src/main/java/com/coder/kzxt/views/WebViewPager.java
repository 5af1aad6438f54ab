/*
 * A ViewPager that lets a WebView scroll horizontally first and turns the page only once the
 * WebView can no longer scroll in the drag direction.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 页面中含有WebView的ViewPager：WebView自身还能横向滚动时，先让WebView滚动，滚到头再翻页
 */
public class WebViewPager extends ViewPager {

	public WebViewPager(Context context) {
		super(context);
	}

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof WebView) {
			// A drag of dx reveals content in the opposite direction, hence -dx. This branch
			// ignores checkV and does not look at the WebView's children.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
