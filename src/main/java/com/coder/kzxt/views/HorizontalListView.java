/*
 * Puts every adapter item side by side in one horizontal LinearLayout inside a scroll view. All
 * items are rebuilt when the adapter is set, when it reports a change while attached, and on
 * attach. Each rebuild offers the old child at the same index to getView as its convert view, so
 * adapters that reuse views keep them. All items exist at once, and none are recycled.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：按适配器生成条目，横向滚动
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Changes that arrive while detached are skipped here, and onAttachedToWindow rebuilds
			// the items then.
			if (isAttachedToWindow()) {
				fillItems();
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/** 像列表一样，条目在显示时才生成：不在窗口上时的数据变化等到 onAttachedToWindow 再排 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		fillItems();
	}

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		int oldCount = mContainer.getChildCount();
		// Old children are captured before removeAllViews so they can be offered for reuse.
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = mContainer.getChildAt(i);
		}
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View convert = i < oldCount ? old[i] : null;
			View child = mAdapter.getView(i, convert, mContainer);
			// Adding a view that still has a parent throws, so a returned view is detached first.
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			mContainer.addView(child);
		}
	}
}
