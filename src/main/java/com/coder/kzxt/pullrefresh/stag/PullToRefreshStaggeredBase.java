/*
 * Same three-part layout and slop-based interception as PullToRefreshBase, but a Mode chooses the
 * ends that may be pulled. A single mRefreshing flag and mPullOffset replace the per-end states. A
 * release past the threshold at either end makes the same onRefresh call. onRefreshComplete clears
 * the flag and collapses both tips, and only after it can a new drag start.
 */
package com.coder.kzxt.pullrefresh.stag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 瀑布流用的下拉刷新基类：一个竖直的 LinearLayout，依次放头部提示、可刷新的控件、底部提示。
 * 按 Mode 允许从顶部下拉和/或从底部上拉，拉过一定距离松手后调用 OnRefreshListener.onRefresh，
 * 调用者处理完后调用 onRefreshComplete 复位。
 *
 * @param <T> 可刷新的控件类型
 */
public abstract class PullToRefreshStaggeredBase<T extends View> extends LinearLayout {

	/** 允许拉动的方向 */
	public enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 只能在顶部下拉 */
		PULL_FROM_START,
		/** 只能在底部上拉 */
		PULL_FROM_END,
		/** 两头都能拉 */
		BOTH;

		/**
		 * Both START and BOTH allow the top; permitsPullFromEnd allows the bottom for END and
		 * BOTH.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新监听 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshStaggeredBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_START = 1;
	private static final int DRAG_END = 2;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener<T> mOnRefreshListener;

	/**
	 * By default only the top can be pulled.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Set on a release past the threshold and cleared only by onRefreshComplete. While it is set,
	 * startDragIfReady refuses drags at both ends.
	 */
	private boolean mRefreshing;

	private int mDragDirection = DRAG_NONE;
	private float mLastMotionY;
	private float mDragStartY;
	/**
	 * The height last given to the active tip. The release decision compares it, not the finger
	 * position.
	 */
	private int mPullOffset;
	private int mTouchSlop;
	private int mRefreshHeight;

	public PullToRefreshStaggeredBase(Context context) {
		this(context, null);
	}

	public PullToRefreshStaggeredBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp, rounded; for example 120 px at density 2.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = createTipView(context);
		mRefreshableView = createRefreshableView(context);
		mFooterView = createTipView(context);
		addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		setTipHeight(mHeaderView, 0);
		setTipHeight(mFooterView, 0);
	}

	private TextView createTipView(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		tip.setTextSize(14);
		return tip;
	}

	/** 创建可刷新的控件 */
	protected abstract T createRefreshableView(Context context);

	/** 可刷新的控件是否在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的控件是否在底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		// A null mode is ignored and the current mode is kept.
		if (mode != null) {
			mMode = mode;
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 滑到头时是否显示越界效果。刷新提示只由手指拉动拉出，与此无关。
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		// Only the refreshable view's over-scroll mode is switched, between
		// OVER_SCROLL_IF_CONTENT_SCROLLS and OVER_SCROLL_NEVER.
		mRefreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	/** 刷新结束，收起提示 */
	public void onRefreshComplete() {
		mRefreshing = false;
		// Both tips are reset whichever end refreshed.
		mPullOffset = 0;
		setTipHeight(mHeaderView, 0);
		setTipHeight(mFooterView, 0);
	}

	private void setTipHeight(TextView tip, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tip.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			tip.setLayoutParams(lp);
		}
		tip.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startDragIfReady(float dy, float y) {
		if (mRefreshing) {
			return;
		}
		// A down drag needs dy > 0, a mode that allows the start and the view at its top. The up
		// drag mirrors this. If neither applies, the direction stays NONE.
		if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mDragDirection = DRAG_START;
			mDragStartY = y;
		} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mDragDirection = DRAG_END;
			mDragStartY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			mDragDirection = DRAG_NONE;
			// DOWN is never intercepted, so children keep their taps and scrolling.
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE && mDragDirection == DRAG_NONE) {
			float dy = ev.getY() - mLastMotionY;
			if (Math.abs(dy) > mTouchSlop) {
				startDragIfReady(dy, ev.getY());
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragDirection = DRAG_NONE;
		}
		return mDragDirection != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mDragDirection = DRAG_NONE;
			// In DISABLED mode the DOWN is not claimed, so this view never drags.
			return mMode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (mDragDirection == DRAG_NONE) {
				float dy = ev.getY() - mLastMotionY;
				if (Math.abs(dy) > mTouchSlop) {
					startDragIfReady(dy, ev.getY());
				}
				return mDragDirection != DRAG_NONE;
			}
			// Example: 260 px of finger travel gives an offset of 130, which at a threshold of 120
			// px shows the release text.
			int offset = (int) ((ev.getY() - mDragStartY) / FRICTION);
			if (mDragDirection == DRAG_START) {
				mPullOffset = Math.max(0, offset);
				mHeaderView.setText(mPullOffset >= mRefreshHeight ? "松开后刷新" : "下拉可以刷新");
				setTipHeight(mHeaderView, mPullOffset);
			} else {
				mPullOffset = Math.max(0, -offset);
				mFooterView.setText(mPullOffset >= mRefreshHeight ? "松开后加载" : "上拉可以加载更多");
				setTipHeight(mFooterView, mPullOffset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = mDragDirection;
			mDragDirection = DRAG_NONE;
			if (direction == DRAG_NONE) {
				return false;
			}
			// Only an ACTION_UP whose last offset reached the threshold starts a refresh, and the
			// tip is then held at mRefreshHeight. A CANCEL always collapses.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullOffset >= mRefreshHeight) {
				mRefreshing = true;
				if (direction == DRAG_START) {
					mHeaderView.setText("正在刷新...");
					setTipHeight(mHeaderView, mRefreshHeight);
				} else {
					mFooterView.setText("正在加载...");
					setTipHeight(mFooterView, mRefreshHeight);
				}
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				// A short pull collapses both tips through onRefreshComplete.
				onRefreshComplete();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
