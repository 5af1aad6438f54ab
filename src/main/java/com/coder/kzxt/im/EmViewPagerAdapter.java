/*
 * Pager adapter over a fixed list of prebuilt page views; each page is the view itself, so the
 * view also serves as the key the pager tracks.
 */
package com.coder.kzxt.im;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情面板的分页：每页是事先建好的一个视图
 */
public class EmViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public EmViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A page view may still belong to a container from earlier use; it is detached first
		// because adding a view that has a parent throws.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
