/*
 * An expandable list that draws a floating group header over its top edge. On each layout and
 * scroll, configureHeaderView reads the group and child at the first visible row and asks the
 * adapter for a header state. It then places the header flush, pushes it up with a fade, or hides
 * it, and dispatchDraw paints it after the rows. onTouchEvent claims taps on the drawn header and
 * collapses that group. The header is never added as a child, so it is measured, laid out and
 * drawn by hand.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可折叠列表，分组标题吸顶：滚动时当前分组的标题固定在顶部，下一分组到来时把它推上去；
 * 点击吸顶的标题收起该分组。
 */
public class ScrollHeaderListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 吸顶标题状态：隐藏 */
	private static final int HEADER_GONE = 0;
	/** 吸顶标题状态：显示 */
	private static final int HEADER_VISIBLE = 1;
	/** 吸顶标题状态：被下一组推上去 */
	private static final int HEADER_PUSHED_UP = 2;

	/** 适配器需实现的吸顶标题接口 */
	public interface QQHeaderAdapter {
		/** 0 隐藏，1 显示，2 被推上去 */
		int getQQHeaderState(int groupPosition, int childPosition);

		/** 把分组数据填到吸顶标题上 */
		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * The header click writes 0 here for the group it collapses.
		 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	/**
	 * Set by configureHeaderView. Only while it is true is the header drawn or able to take
	 * touches.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private QQHeaderAdapter mAdapter;
	private float mDownX;
	private float mDownY;
	/**
	 * True while a gesture that began on the header can still count as a tap.
	 */
	private boolean mDownOnHeader;

	public ScrollHeaderListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public ScrollHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/** 设置吸顶的分组标题视图 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the header interface leaves mAdapter null, and the header then stays
		// hidden.
		mAdapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs because it is not a child of the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView();
		}
	}

	/** 根据第一个可见条目决定吸顶标题的显示与位置 */
	private void configureHeaderView() {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		// A first row with no group becomes −1, which is passed to the adapter as is.
		int groupPos = ExpandableListView.getPackedPositionType(flatPos) == PACKED_POSITION_TYPE_NULL ? -1
				: ExpandableListView.getPackedPositionGroup(flatPos);
		int childPos = ExpandableListView.getPackedPositionChild(flatPos);
		int state = mAdapter.getQQHeaderState(groupPos, childPos);
		switch (state) {
		case HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case HEADER_VISIBLE:
			mAdapter.configureQQHeader(mHeaderView, groupPos, childPos, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no row on screen, the full height is used, which leaves the header unpushed.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			int y;
			int alpha;
			// While the first row's bottom is above the header's height, the header slides up by
			// the difference and fades in step. For example, height 100 and bottom 40 give y = −60
			// and alpha 255 × 40 / 100 = 102.
			if (bottom < mHeaderViewHeight) {
				y = bottom - mHeaderViewHeight;
				alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			mAdapter.configureQQHeader(mHeaderView, groupPos, childPos, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible && mHeaderView != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// Hit-tests against where the header is drawn. x is checked only against its width
				// because the header starts at 0.
				mDownOnHeader = mDownX <= mHeaderViewWidth && mDownY >= mHeaderView.getTop()
						&& mDownY <= mHeaderView.getBottom();
				if (mDownOnHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A vertical drag of more than half the header's height stops counting as a tap,
				// and the following events go to the list.
				if (mDownOnHeader && Math.abs(ev.getY() - mDownY) > mHeaderViewHeight / 2f) {
					mDownOnHeader = false;
				}
				if (mDownOnHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDownOnHeader) {
					mDownOnHeader = false;
					headerViewClick();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownOnHeader = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 点击吸顶标题：收起该分组并定位到它 */
	private void headerViewClick() {
		// Reads the first visible row again, so the group collapsed is the one the header was
		// showing.
		long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
		if (ExpandableListView.getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		if (mAdapter != null) {
			mAdapter.setGroupClickStatus(groupPosition, 0);
		}
		collapseGroup(groupPosition);
		// After collapsing, selecting the group brings its row to the top.
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHeaderView != null) {
			// Recomputed on every scroll callback because the header's state and offset depend on
			// the first visible row.
			configureHeaderView();
			invalidate();
		}
	}
}
