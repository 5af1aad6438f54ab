/*
 * A tab strip for a ViewPager. setViewPager installs the strip's own page listener and builds one
 * equal-width TextView tab per adapter page. The listener keeps the shared state in step:
 * currentPosition and currentPositionOffset place the drawn indicator, and selectedPosition picks
 * the highlighted tab. onDraw paints a faint base line and the indicator blended toward the next
 * tab, while scrollToChild keeps the active tab in view. Page events reach other code only through
 * setOnPageChangeListener, which the strip forwards to.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签(标题取自适配器的getPageTitle)，点击标签切换页面，
 * 当前页标签文字高亮并有下划线指示器跟随滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_TEXT_COLOR = 0xFF3BA4F0;
	private static final int INDICATOR_COLOR = 0xFF3BA4F0;
	private static final int UNDERLINE_COLOR = 0x1A000000;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private OnPageChangeListener delegatePageListener;

	private int tabCount;
	/**
	 * currentPosition is the page the indicator starts from, and currentPositionOffset is the 0..1
	 * fraction toward the next page. Both change on every scroll frame, while the highlight moves
	 * only when a page is selected, so the two can differ mid-swipe.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = SELECTED_TEXT_COLOR;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	/**
	 * How far in pixels the active tab's left edge is kept from the strip's left edge after
	 * scrolling.
	 */
	private int scrollOffset;
	/**
	 * The last scroll target, so a repeated identical target skips scrollTo.
	 */
	private int lastScrollX = 0;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// fillViewport lets the weighted tabs stretch across the full width. setWillNotDraw(false)
		// is needed for onDraw to run on this container.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		indicatorHeight = dp(2);
		underlineHeight = dp(1);
		tabPadding = dp(16);
		scrollOffset = dp(52);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** 绑定ViewPager，按其适配器生成标签 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, so other listeners go through the
		// delegate.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** 页面切换监听（标签栏自己监听ViewPager，再转给这里设置的监听） */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** 文字大小(像素) */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	/** 未选中标签的文字颜色 */
	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	/** 设置高亮的标签 */
	public void setSelectedPosition(int position) {
		// With no pager there are no scroll callbacks to move the indicator, so it is placed on
		// the tab directly.
		selectedPosition = position;
		if (pager == null) {
			currentPosition = position;
			currentPositionOffset = 0f;
		}
		updateTabStyles();
		invalidate();
	}

	/**
	 * Needs a pager to be set. It rebuilds every tab and resets the indicator and highlight to the
	 * pager's current item. The scroll is posted because tab positions are only known after the
	 * next layout.
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		selectedPosition = currentPosition;
		updateTabStyles();
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// 标签平分宽度
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
				tab.setSelected(i == selectedPosition);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// Puts the tab's left edge plus the swipe offset at scrollOffset from the left, and the
		// first tab at rest stays flush. For example, tab 2 with left 400 px, offset 0 and
		// scrollOffset 156 px targets 244.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing when there are no tabs or when the position no longer has a tab.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();
		// 底部细线
		rectPaint.setColor(UNDERLINE_COLOR);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 当前标签下的指示器，滑动时插值到下一个标签
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// A linear blend by the swipe fraction. At offset 0.25, moving from a tab spanning
			// 0–200 to one spanning 200–400 gives a line from 50 to 250.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(INDICATOR_COLOR);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The strip scrolls by the same fraction of the current tab's width as the page
				// has moved.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, the current page's tab snaps to its resting scroll
				// position.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only selection moves the highlight, and the offset is reset so the indicator lands
			// on the selected tab.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
