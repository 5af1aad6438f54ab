/*
 * Lets a ViewPager reuse page views the way list adapters do. instantiateItem asks the subclass's
 * getView for a page, passing a view that destroyItem removed earlier when one exists. It then
 * adds the result to the container, and that view also serves as the page's key object.
 */
package com.coder.kzxt.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可复用页面视图的 PagerAdapter：和 ListView 的 Adapter 一样，子类只需实现
 * getView(position, convertView, container)，移出的页面视图会被回收，下次作为 convertView 传回。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** 回收站：位置 -> 被移出的页面视图 */
	private final SparseArray<View> scrapViews = new SparseArray<View>();

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, getScrapView(position), container);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// A later removal at the same position replaces the stored view.
		scrapViews.put(position, view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 取得 position 处的页面视图；convertView 不为空时可复用
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	/**
	 * 从回收站取一个视图：优先取同一位置用过的
	 */
	private View getScrapView(int position) {
		int size = scrapViews.size();
		if (size == 0) {
			return null;
		}
		View result = scrapViews.get(position);
		if (result != null) {
			scrapViews.remove(position);
			return result;
		}
		// With no view stored for this position, the entry for the highest position is taken,
		// since SparseArray keeps its keys in ascending order.
		result = scrapViews.valueAt(size - 1);
		scrapViews.removeAt(size - 1);
		return result;
	}
}
