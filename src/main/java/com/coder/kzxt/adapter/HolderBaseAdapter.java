/*
 * Base list adapter that keeps items in the protected data list and leaves row building to
 * subclasses through getViewHolder. getView asks the subclass for a filled ViewHolder and returns
 * its root view. ViewHolder inflates a layout once, stores itself in the root's tag and caches
 * child lookups, so recycled rows skip repeated searches.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需给出 data 并实现 getViewHolder，
 * 在其中用 ViewHolder.get(...) 取得（复用）条目布局，用 findViewById 取控件。
 */
public abstract class HolderBaseAdapter<T> extends BaseAdapter {

	protected List<T> data;

	public HolderBaseAdapter() {
		data = new ArrayList<T>();
	}

	/**
	 * 追加一条数据并刷新
	 */
	public void addData(T t) {
		// Subclasses may replace data, possibly with null, so both addData methods first recreate
		// an empty list.
		if (data == null) {
			data = new ArrayList<T>();
		}
		data.add(t);
		notifyDataSetChanged();
	}

	/**
	 * 追加一组数据（加载更多）并刷新
	 */
	public void addData(List<T> list) {
		if (data == null) {
			data = new ArrayList<T>();
		}
		// Passing the adapter's own list skips the copy, which would double every item, and only
		// refreshes.
		if (list != null && list != data) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(convertView, parent, position).getConvertView();
	}

	/**
	 * 取得 position 处条目的 ViewHolder（已填好数据）
	 */
	public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);

	/**
	 * 条目布局的持有者：缓存 findViewById 的结果，随 convertView 复用
	 */
	public static class ViewHolder {
		private final SparseArray<View> views;
		private final View convertView;
		private final int layoutId;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			this.views = new SparseArray<View>();
			this.layoutId = layoutId;
			this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			this.convertView.setTag(this);
		}

		/**
		 * convertView 为空（或不是由同一布局生成）时新建，否则复用其中的 ViewHolder
		 */
		public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// A recycled view built from another layout id is not reused; a fresh one is
				// inflated instead.
				if (holder.layoutId == layoutId) {
					return holder;
				}
			}
			return new ViewHolder(context, parent, layoutId);
		}

		/**
		 * 按 id 取条目中的控件（有缓存）
		 */
		@SuppressWarnings("unchecked")
		public <V extends View> V findViewById(int viewId) {
			View view = views.get(viewId);
			if (view == null) {
				view = convertView.findViewById(viewId);
				// Each id is searched in the row only once; later calls on the same holder read
				// the cache.
				views.put(viewId, view);
			}
			return (V) view;
		}

		public View getConvertView() {
			return convertView;
		}
	}
}
