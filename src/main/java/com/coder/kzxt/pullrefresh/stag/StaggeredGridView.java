/*
 * Shows a flat adapter as a grid of equal-width columns inside a ListView. setAdapter wraps the
 * caller's adapter in ColumnRowAdapter, which reports one row per mColumnCount items and builds
 * each row as a horizontal LinearLayout of weighted cells. The wrapper passes the caller's change
 * notifications on to the ListView. A replaced wrapper is unregistered before the new one is
 * installed, so an old adapter stops notifying this view.
 */
package com.coder.kzxt.pullrefresh.stag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 多列的瀑布流列表：把调用者的 ListAdapter 的各项按顺序排进若干列（每行 mColumnCount 项，
 * 每项宽度相同、高度由自身决定），一行作为 ListView 的一项；页脚、滚动、位置等沿用 ListView。
 * getCount()、getLastVisiblePosition() 按行计算（含页脚），两者可以直接比较判断是否滚到底部。
 */
public class StaggeredGridView extends ListView {

	private static final int DEFAULT_COLUMN_COUNT = 2;

	private int mColumnCount = DEFAULT_COLUMN_COUNT;
	private ColumnRowAdapter mRowAdapter;

	public StaggeredGridView(Context context) {
		super(context);
		init();
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// No divider, so cells in consecutive rows sit flush against each other.
		setDivider(null);
		setDividerHeight(0);
	}

	/** 设置各项的 adapter，按列排布显示 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mRowAdapter != null) {
			mRowAdapter.release();
			mRowAdapter = null;
		}
		if (adapter != null) {
			mRowAdapter = new ColumnRowAdapter(adapter);
		}
		// A null adapter leaves mRowAdapter null and clears the list.
		super.setAdapter(mRowAdapter);
	}

	/** 把各项按行分组的 adapter：第 row 行放第 row*列数 到 row*列数+列数-1 项 */
	private class ColumnRowAdapter extends BaseAdapter {
		private final ListAdapter mItems;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		ColumnRowAdapter(ListAdapter items) {
			mItems = items;
			mItems.registerDataSetObserver(mObserver);
		}

		void release() {
			mItems.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			// Ceiling division: 5 items in 2 columns give (5+1)/2 = 3 rows, and 0 items give 0
			// rows.
			return (mItems.getCount() + mColumnCount - 1) / mColumnCount;
		}

		@Override
		public Object getItem(int row) {
			return mItems.getItem(row * mColumnCount);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			// 点击由每一项自己处理，整行不可选
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			int[] types;
			// A recycled row is reused only if its tag is an int[] sized to the current column
			// count. That array records each cell's view type so the cell can be offered back for
			// reuse.
			if (convertView instanceof LinearLayout && convertView.getTag() instanceof int[]
					&& ((int[]) convertView.getTag()).length == mColumnCount) {
				rowView = (LinearLayout) convertView;
				types = (int[]) convertView.getTag();
			} else {
				rowView = new LinearLayout(getContext());
				rowView.setOrientation(LinearLayout.HORIZONTAL);
				types = new int[mColumnCount];
				rowView.setTag(types);
			}
			int itemCount = mItems.getCount();
			for (int col = 0; col < mColumnCount; col++) {
				int position = row * mColumnCount + col;
				View old = col < rowView.getChildCount() ? rowView.getChildAt(col) : null;
				View cell;
				int type;
				if (position < itemCount) {
					type = mItems.getItemViewType(position);
					// An old cell goes back to the item adapter only when its recorded type
					// matches and is non-negative. Placeholders, typed -2, are therefore never
					// passed to it.
					View recycle = (old != null && type >= 0 && types[col] == type) ? old : null;
					cell = mItems.getView(position, recycle, rowView);
				} else {
					// 最后一行不满时用空白占位，保持列宽一致
					type = -2;
					// With 5 items in 2 columns, row 2 holds item 4 in column 0 and a blank View
					// in column 1.
					cell = (old != null && types[col] == type) ? old : new View(getContext());
				}
				types[col] = type;
				if (cell != old) {
					if (old != null) {
						rowView.removeViewAt(col);
					}
					// A returned view may still have a parent, and addView would throw for it, so
					// it is detached first.
					ViewParent cellParent = cell.getParent();
					if (cellParent instanceof ViewGroup) {
						((ViewGroup) cellParent).removeView(cell);
					}
					rowView.addView(cell, col, new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				} else if (!(cell.getLayoutParams() instanceof LinearLayout.LayoutParams)
						|| ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight != 1.0f) {
					// A reused cell may carry other layout params set by the item adapter, so the
					// zero width with weight 1 is restored.
					cell.setLayoutParams(new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				}
			}
			return rowView;
		}
	}
}
