/*
 * Draws a vertical picker over the strings of a NumericWheelAdapter. Touch drags move
 * scrollingOffset through doScroll, which turns each whole item height crossed into a change of
 * currentItem, and onDraw paints the rows around the middle from those two values. On release, a
 * fast move starts a Scroller fling, a slow one snaps through justify, and a tap scrolls the
 * tapped row to the middle. scrollRunnable replays each Scroller animation frame by frame as
 * deltas into doScroll. Listeners hear one start when a drag, fling or tap scroll begins and one
 * finish once the snap has settled.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动/甩动选择一项，松手后停在最近的一项上
 */
public class WheelView extends View {

	/** 可见的条目数 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Length in milliseconds of the snap and tap animations started with Scroller.startScroll.
	 */
	private static final int JUSTIFY_DURATION = 300;
	/** 动画每帧间隔(毫秒) */
	private static final long FRAME_DELAY = 16;
	/**
	 * onDraw sets alpha after each of these colors, because setColor also replaces the paint's
	 * alpha.
	 */
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private int itemHeight;

	/** 当前项相对中间位置的偏移(像素)，向下为正 */
	private int scrollingOffset = 0;
	/**
	 * True from the first startScrolling until finishScrolling, so listeners get one start and one
	 * finish per gesture.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Set while a snap or tap animation runs: scrollRunnable then skips the edge stop and ends
	 * with finishScrolling instead of snapping again.
	 */
	private boolean isJustifying = false;
	private float lastTouchY;
	/**
	 * Scroller positions start at 0, so the runnable turns them into per-frame deltas, and every
	 * animation start resets this to 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// 非循环时到头了就不再甩动
			if (more && !isJustifying && !isCyclic && atEdge()) {
				// Stops a fling that has pulled the first item down or pushed the last item up, so
				// justify below pulls it back.
				scroller.forceFinished(true);
				more = false;
			}
			// Three ends: more frames reschedule this runnable; a finished fling snaps through
			// justify, which posts this runnable again; a finished snap clears the flag and
			// notifies listeners.
			if (more) {
				postDelayed(this, FRAME_DELAY);
			} else if (!isJustifying) {
				justify();
			} else {
				isJustifying = false;
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
		// Row height is 2.4 times the pixel text size: 16sp at a scaled density of 2 gives 32px
		// text and 76px rows.
		itemHeight = (int) (textSize * 2.4f);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// An index past the new adapter's end moves to its last item; with an empty adapter it
		// becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps into range: with 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9 and 12 gives
				// 2. This setter neither notifies listeners nor stops a running animation.
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private boolean atEdge() {
		int count = getItemsCount();
		return (currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0);
	}

	/** 滚动delta像素，越过整项时切换当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole item heights change the selection:
		// with itemHeight 100, currentItem 3 and offset 250, steps is 2, the item becomes 1 and
		// 50px remain. A positive (downward) move reaches earlier items.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Without wrapping the move stops at the first or last item; steps is cut to what was
			// actually moved, so the offset keeps the rest for the clamp below.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		currentItem = pos;
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// 到头时只允许拉出少许
			int limit = itemHeight / 2;
			// Example: itemHeight 100 at item 1, a 250px downward drag cuts steps to 1, leaves
			// offset 150, and this clamps it to 50.
			if (currentItem == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
			}
			if (currentItem == count - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
			}
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		// Snaps to the row nearer the middle: with itemHeight 100, an offset of 70 gives move 30,
		// so the offset reaches 100 and doScroll steps to the previous item with offset 0; an
		// offset of 30 gives move -30 back to this item. Past an end without wrapping, the offset
		// returns to 0.
		int move = -scrollingOffset;
		int count = getItemsCount();
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			move = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			move = -itemHeight - scrollingOffset;
		}
		// Already aligned: no animation runs, so listeners are told at once.
		if (move == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, move, JUSTIFY_DURATION);
		postDelayed(scrollRunnable, FRAME_DELAY);
	}

	/**
	 * Every event is consumed, even when disabled or empty, so touches do not pass to views behind
	 * the wheel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag; a new touch also halts any fling
			// or snap under way.
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(scrollRunnable);
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Advances by the whole pixels applied, so the fractional rest of the move carries
				// into the next event.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(scrollRunnable, FRAME_DELAY);
			} else if (isScrollingPerformed || scrollingOffset != 0) {
				justify();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 点击上下的条目：滚到该项
				int steps = (int) ((event.getY() - getHeight() / 2f) / itemHeight + (event.getY() > getHeight() / 2f ? 0.5f : -0.5f));
				// Tap: steps is the distance from the middle in rows, rounded half away from zero;
				// with height 500 and itemHeight 100, a tap at y 420 gives 1.7 + 0.5, so 2 rows.
				// Without wrapping it is clamped to items that exist.
				if (!isCyclic) {
					steps = Math.max(-currentItem, Math.min(steps, getItemsCount() - 1 - currentItem));
				}
				if (steps != 0) {
					startScrolling();
					isJustifying = true;
					lastScrollY = 0;
					// Scrolling by -steps rows brings a row below the middle up into it;
					// isJustifying makes the end of this animation call finishScrolling with
					// offset 0.
					scroller.startScroll(0, 0, 0, -steps * itemHeight, JUSTIFY_DURATION);
					postDelayed(scrollRunnable, FRAME_DELAY);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Wants room for four digits plus one text size of margin, and five rows of height; EXACTLY
	 * takes the parent's size and AT_MOST caps these wants.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = (int) (textPaint.measureText("0000") + textPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Draws the two lines framing the middle row, then rows currentItem-3 to currentItem+3: one
	 * more than the visible rows on each side, so a row sliding in is already painted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中框的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifts the baseline so the glyphs' vertical middle sits on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			if (distance < 0.5f) {
				textPaint.setColor(CURRENT_TEXT_COLOR);
				textPaint.setAlpha(255);
			} else {
				textPaint.setColor(TEXT_COLOR);
				// Alpha falls by 60 per row of distance, never below 40: a row two heights away
				// gets 255 - 120 = 135.
				textPaint.setAlpha((int) Math.max(40, 255 - distance * 60));
			}
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
	}
}
