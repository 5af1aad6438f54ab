/*
 * Shows choices as pages of a ViewPager, each page a four-column grid built from one inner list of
 * maps. In each map, "name" is displayed and an "isopiton" value of "1" marks the choice. getView
 * inflates a page view once, attaches a grid adapter and a click listener, records that adapter in
 * gridAdapters, and on every call points it at the page for the position. A click runs select,
 * which rewrites the flag in every map of pageList and refreshes every grid created so far, so
 * exactly one map ends up flagged and pages off screen redraw too.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布海报时选择分类：每页一个表格，放至多 8 个分类（id、name、isopiton）。
 * 点一个分类就把它的 isopiton 设为 "1"，其余（所有页）设为 "0"，发布时读取选中的那个。
 */
public class PosterClassifyPageAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<ArrayList<HashMap<String, String>>> pageList;
	/**
	 * When true, getCount reports Integer.MAX_VALUE and positions wrap modulo the page count.
	 */
	private boolean isInfiniteLoop;
	/** 已生成的各页表格适配器，选中变化时一起刷新 */
	private List<ClassifyGridAdapter> gridAdapters = new ArrayList<ClassifyGridAdapter>();

	public PosterClassifyPageAdapter(Context context, ArrayList<ArrayList<HashMap<String, String>>> pageList) {
		this.context = context;
		this.pageList = pageList;
		this.isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// A null or empty list reports 0 pages, which also keeps getView from taking a modulo by
		// zero.
		if (pageList == null || pageList.size() == 0) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : pageList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ClassifyGridAdapter gridAdapter;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_poster_classify_page, container, false);
			GridView classify_grid = (GridView) view.findViewById(R.id.classify_grid);
			classify_grid.setNumColumns(4);
			gridAdapter = new ClassifyGridAdapter();
			classify_grid.setAdapter(gridAdapter);
			// The listener reads clickAdapter.page at click time, so after this view is reused for
			// another position a click maps to the page now shown.
			final ClassifyGridAdapter clickAdapter = gridAdapter;
			classify_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					select(clickAdapter.page.get(pos));
				}
			});
			view.setTag(gridAdapter);
			// One adapter is added per inflated page view and recycled views reuse theirs, so the
			// list grows only with the number of distinct views.
			gridAdapters.add(gridAdapter);
		} else {
			gridAdapter = (ClassifyGridAdapter) view.getTag();
		}
		// Example in loop mode with 3 pages: position 7 gives page 7 % 3 = 1.
		gridAdapter.page = pageList.get(isInfiniteLoop ? position % pageList.size() : position);
		gridAdapter.notifyDataSetChanged();
		return view;
	}

	/**
	 * 选中一个分类（单选）
	 */
	private void select(HashMap<String, String> selected) {
		// Flags are cleared on all pages, not only the clicked one, so a choice on one page drops
		// an earlier choice on another.
		for (ArrayList<HashMap<String, String>> page : pageList) {
			for (HashMap<String, String> map : page) {
				map.put("isopiton", "0");
			}
		}
		// selected is the same map object held in pageList, so the caller reads the result
		// straight from its own data.
		selected.put("isopiton", "1");
		for (ClassifyGridAdapter adapter : gridAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 是否无限循环
	 */
	public PosterClassifyPageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained after the constructor.
		return this;
	}

	/**
	 * 一页中的分类表格
	 */
	private class ClassifyGridAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();

		@Override
		public int getCount() {
			return page.size();
		}

		@Override
		public Object getItem(int position) {
			return page.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_poster_classify, parent, false);
			}
			TextView classify_name = (TextView) convertView.findViewById(R.id.classify_name);
			HashMap<String, String> map = page.get(position);
			classify_name.setText(map.get("name"));
			// Comparing from the literal treats a missing flag as not selected.
			boolean selected = "1".equals(map.get("isopiton"));
			// Text colour and background are both set on every call because grid cells are
			// recycled.
			classify_name.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.font_black));
			classify_name.setBackgroundColor(context.getResources().getColor(selected ? R.color.first_theme : R.color.bg_gray));
			return convertView;
		}
	}
}
