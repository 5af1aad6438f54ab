/*
 * ViewPager that advances one page every interval milliseconds while auto-scroll is on, jumping
 * back to the first page without animation after the last. A main-looper Handler drives it: each
 * SCROLL_WHAT message scrolls once and schedules the next. sendScrollMessage() removes pending
 * messages first, so only one is ever queued. A touch pauses the loop until the finger lifts, and
 * detaching from the window drops the queued message. A DurationScroller swapped in by reflection
 * stretches only the automatic page turns by the duration factor.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页，到最后一页后回到第一页；手指按下时暂停
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;
	private static final int DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private double autoScrollFactor = 1.0;
	private DurationScroller scroller;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setViewPagerScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setViewPagerScroller();
	}

	/** 开始自动轮播 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	/** 停止自动轮播 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	/** 轮播间隔(毫秒) */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 自动翻页时滑动动画时长的倍数 */
	public void setAutoScrollDurationFactor(double scrollFactor) {
		autoScrollFactor = scrollFactor;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count;
		// Nothing rotates with no adapter or with a single page; count is assigned inside the
		// condition only when the adapter exists.
		if (adapter == null || (count = adapter.getCount()) <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Past the last page it wraps to 0 without animation; with 4 pages, item 3 goes to 0.
		if (next >= count) {
			setCurrentItem(0, false);
			return;
		}
		// The factor scales only this call's smooth scroll; factor 3 turns a 200 ms scroll into
		// 600 ms. Restoring 1.0 afterwards keeps swipes by the user at normal speed.
		if (scroller != null) {
			scroller.factor = autoScrollFactor;
		}
		setCurrentItem(next, true);
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	/** 替换ViewPager内部的Scroller，以便控制自动翻页的动画时长 */
	private void setViewPagerScroller() {
		try {
			// Reads ViewPager's private scroller and interpolator fields by name; if either is
			// missing, scroller stays null and page turns keep their default duration.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Only a touch that stopped a running loop restarts it on up or cancel, so a pager that
		// was never started stays still after being touched.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the queued message while detached stops the handler from paging a view that is
		// off screen. isAutoScroll is kept, so onAttachedToWindow resumes the loop.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	private static class DurationScroller extends Scroller {
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration is multiplied by factor and truncated to an int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
