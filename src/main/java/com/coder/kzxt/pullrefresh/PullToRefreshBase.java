/*
 * Lays out a zero-height header TextView, the subclass's view filling the remaining space, and a
 * zero-height footer TextView; a pull is shown by growing a tip's height. onInterceptTouchEvent
 * watches moves past the touch slop and claims the gesture once the subclass reports the relevant
 * edge. onTouchEvent then sizes the header or footer by half the finger travel, and on release
 * either starts a refresh or collapses. Separate states for top and bottom block repeated starts
 * until the caller's complete method runs. List subclasses also feed onScrolledToEnd through
 * ListScrollHandler, gated by mHasMoreData.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的基类：一个竖直的 LinearLayout，依次放头部提示、可刷新的控件、底部提示。
 * 在顶部继续往下拉超过一定距离后松手，调用 onPullDownToRefresh；
 * 在底部往上拉超过一定距离后松手（setPullLoadEnabled），或滚动到最后一项（setScrollLoadEnabled），
 * 调用 onPullUpToRefresh。刷新/加载结束后由调用者调用 onPullDownRefreshComplete / onPullUpRefreshComplete 复位。
 *
 * @param <T> 可刷新的控件类型
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新监听 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉松手或滚动到底部后加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * The header and footer each hold one of these states. NO_MORE_DATA is only ever set on the
	 * footer.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_NO_MORE_DATA = 4;

	/**
	 * The drag direction is decided once per gesture; it stays NONE until the slop is crossed at a
	 * ready edge.
	 */
	private static final int DRAG_NONE = 0;
	private static final int DRAG_DOWN = 1;
	private static final int DRAG_UP = 2;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener<T> mRefreshListener;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;

	private int mPullDownState = STATE_RESET;
	private int mPullUpState = STATE_RESET;

	private int mDragDirection = DRAG_NONE;
	/**
	 * Y of the ACTION_DOWN. It is not updated on moves, so the slop test measures from the down
	 * point.
	 */
	private float mLastMotionY;
	/**
	 * Y where the drag was claimed. Offsets are measured from here, so the slop distance is not
	 * counted in the tip's height.
	 */
	private float mDragStartY;
	private int mTouchSlop;
	/** 拉出超过这个高度松手才刷新 */
	private int mRefreshHeight;

	private Handler mHandler;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// A main-looper handler makes doPullRefreshing's delayed work touch views on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp, rounded. At density 2, 120.5 truncates to 120 px. This is the release threshold
		// and also the height held while loading.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeaderView = createTipView(context);
		mRefreshableView = createRefreshableView(context);
		mFooterView = createTipView(context);

		// The tips start at height 0 and the refreshable view has weight 1, so giving a tip height
		// takes space from the list instead of growing the layout.
		addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// setTipHeight also marks both tips GONE, because their height is 0.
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

	/** 可刷新的控件是否已滚动到顶部（可以下拉） */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的控件是否已滚动到底部（可以上拉） */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	/** 是否可以上拉加载更多 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 是否在滚动到底部时自动加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// Turning scroll loading off resets and hides the footer; turning it on changes nothing
		// else.
		if (!scrollLoadEnabled) {
			mPullUpState = STATE_RESET;
			setTipHeight(mFooterView, 0);
		}
	}

	/** 是否还有更多数据；没有时不再加载，滚到底部显示“没有更多数据了” */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load is running only the flag changes. onPullUpRefreshComplete reads it later to
		// choose the footer.
		if (mPullUpState == STATE_REFRESHING) {
			return;
		}
		// A footer that is already visible switches to the no-more text. A hidden footer stays
		// hidden until the list next reaches its end.
		if (!hasMoreData && mFooterView.getVisibility() == View.VISIBLE) {
			showFooter(STATE_NO_MORE_DATA, mRefreshHeight);
		} else if (hasMoreData && mPullUpState == STATE_NO_MORE_DATA) {
			mPullUpState = STATE_RESET;
			setTipHeight(mFooterView, 0);
		}
	}

	/** 下拉刷新结束，收起头部 */
	public void onPullDownRefreshComplete() {
		mPullDownState = STATE_RESET;
		setTipHeight(mHeaderView, 0);
	}

	/** 上拉加载结束，收起底部 */
	public void onPullUpRefreshComplete() {
		mPullUpState = STATE_RESET;
		// Example: the last page has arrived (setHasMoreData(false)), scroll loading is on and the
		// list is still at the bottom, so the footer stays with "没有更多数据了". In every other case it
		// collapses.
		if (!mHasMoreData && mScrollLoadEnabled && isReadyForPullUp()) {
			showFooter(STATE_NO_MORE_DATA, mRefreshHeight);
		} else {
			setTipHeight(mFooterView, 0);
		}
	}

	/**
	 * 代码触发一次下拉刷新：显示头部“正在刷新”，delayMillis 毫秒后调用 onPullDownToRefresh
	 *
	 * @param smoothScroll 是否平滑显示（这里头部直接展开）
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// The runnable runs on the main thread after delayMillis. Even a delay of 0 defers it
		// until the current work returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefreshing();
			}
		}, delayMillis);
	}

	private void startPullDownRefreshing() {
		// This guard stops a repeated trigger during a refresh from calling the listener twice.
		// showHeader sets REFRESHING before the listener runs, so a listener may call
		// onPullDownRefreshComplete synchronously.
		if (mPullDownState == STATE_REFRESHING) {
			return;
		}
		showHeader(STATE_REFRESHING, mRefreshHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startPullUpLoading() {
		if (mPullUpState == STATE_REFRESHING) {
			return;
		}
		showFooter(STATE_REFRESHING, mRefreshHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** 列表滚动后调用：到底部时自动加载（或提示没有更多），离开底部时收起提示 */
	void onScrolledToEnd(boolean atEnd) {
		// Scroll events are ignored while a load is running or when scroll loading is off.
		if (!mScrollLoadEnabled || mPullUpState == STATE_REFRESHING) {
			return;
		}
		if (atEnd) {
			if (mHasMoreData) {
				// startPullUpLoading sets REFRESHING, so later scroll callbacks return early until
				// onPullUpRefreshComplete.
				startPullUpLoading();
			} else {
				showFooter(STATE_NO_MORE_DATA, mRefreshHeight);
			}
		} else if (mPullUpState == STATE_NO_MORE_DATA) {
			mPullUpState = STATE_RESET;
			setTipHeight(mFooterView, 0);
		}
	}

	private void showHeader(int state, int height) {
		mPullDownState = state;
		if (state == STATE_PULL) {
			mHeaderView.setText("下拉可以刷新");
		} else if (state == STATE_RELEASE) {
			mHeaderView.setText("松开后刷新");
		} else if (state == STATE_REFRESHING) {
			mHeaderView.setText("正在刷新...");
		}
		setTipHeight(mHeaderView, height);
	}

	private void showFooter(int state, int height) {
		mPullUpState = state;
		if (state == STATE_PULL) {
			mFooterView.setText("上拉可以加载更多");
		} else if (state == STATE_RELEASE) {
			mFooterView.setText("松开后加载");
		} else if (state == STATE_REFRESHING) {
			mFooterView.setText("正在加载...");
		} else if (state == STATE_NO_MORE_DATA) {
			mFooterView.setText("没有更多数据了");
		}
		setTipHeight(mFooterView, height);
	}

	/**
	 * The layout params are re-applied only when the height changes. Visibility follows the
	 * height: at 0 the tip is GONE.
	 */
	private void setTipHeight(TextView tip, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tip.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			tip.setLayoutParams(lp);
		}
		tip.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// DOWN is never intercepted, so children still receive it and can scroll or handle clicks.
		if (action == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			mDragDirection = DRAG_NONE;
			return false;
		}
		// Once a direction is set, this returns true, and the rest of the gesture goes to
		// onTouchEvent.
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

	private void startDragIfReady(float dy, float y) {
		// A down drag needs the finger moving down (dy > 0), pull refresh enabled, no refresh
		// running and the view at its top. The up drag mirrors this. If neither applies, the
		// direction stays NONE and a later move may try again.
		if (dy > 0 && mPullRefreshEnabled && mPullDownState != STATE_REFRESHING && isReadyForPullDown()) {
			mDragDirection = DRAG_DOWN;
			mDragStartY = y;
		} else if (dy < 0 && mPullLoadEnabled && mPullUpState != STATE_REFRESHING && isReadyForPullUp()) {
			mDragDirection = DRAG_UP;
			mDragStartY = y;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mDragDirection = DRAG_NONE;
			// 子控件不接收时由这里接收，之后才能拉动
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (mDragDirection == DRAG_NONE) {
				float dy = ev.getY() - mLastMotionY;
				if (Math.abs(dy) > mTouchSlop) {
					startDragIfReady(dy, ev.getY());
				}
				return mDragDirection != DRAG_NONE;
			}
			// Example: the finger is 150 px below mDragStartY, so offset = 75. With a threshold of
			// 120 the header shows the pull text at 75 px, and a release needs at least 240 px of
			// travel.
			int offset = (int) ((ev.getY() - mDragStartY) / FRICTION);
			if (mDragDirection == DRAG_DOWN) {
				// Moving back above the start point clamps to 0, which hides the header instead of
				// giving it a negative height.
				offset = Math.max(0, offset);
				showHeader(offset >= mRefreshHeight ? STATE_RELEASE : STATE_PULL, offset);
			} else {
				// For an up drag the travel is negative, so it is negated before clamping.
				offset = Math.max(0, -offset);
				showFooter(offset >= mRefreshHeight ? STATE_RELEASE : STATE_PULL, offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = mDragDirection;
			mDragDirection = DRAG_NONE;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (direction == DRAG_DOWN) {
				// A refresh starts only on ACTION_UP while in STATE_RELEASE. A CANCEL or a short
				// pull collapses the header through onPullDownRefreshComplete.
				if (release && mPullDownState == STATE_RELEASE) {
					mPullDownState = STATE_RESET;
					startPullDownRefreshing();
				} else {
					onPullDownRefreshComplete();
				}
				return true;
			} else if (direction == DRAG_UP) {
				if (release && mPullUpState == STATE_RELEASE) {
					mPullUpState = STATE_RESET;
					startPullUpLoading();
				} else {
					// A short up pull collapses the footer directly, so no no-more notice is
					// restored here.
					mPullUpState = STATE_RESET;
					setTipHeight(mFooterView, 0);
				}
				return true;
			}
			// A gesture that never became a drag is not consumed here.
			return false;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** 列表第一项是否完全露出 */
	static boolean isFirstItemVisible(AbsListView list) {
		// A missing or empty adapter, or no children, counts as being at both ends, so an empty
		// list can still be pulled.
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		// Position 0 must be showing with its top not cut off by the top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** 列表最后一项是否完全露出 */
	static boolean isLastItemVisible(AbsListView list) {
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		// The last adapter position must be on screen, and its bottom must lie inside the height
		// minus the bottom padding.
		int lastPosition = list.getCount() - 1;
		if (list.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		return lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/** 列表类控件共用的滚动监听：先交给调用者的监听，再判断是否滚到底部自动加载 */
	class ListScrollHandler implements AbsListView.OnScrollListener {
		/**
		 * Stores the latest scroll state so onScroll checks the end only while scrolling; onScroll
		 * calls that arrive while idle are ignored.
		 */
		private AbsListView.OnScrollListener mOuterListener;
		private int mScrollState = SCROLL_STATE_IDLE;

		void setOuterListener(AbsListView.OnScrollListener listener) {
			mOuterListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The state is stored before forwarding, so onScroll sees the new state even if the
			// outer listener scrolls the list.
			mScrollState = scrollState;
			if (mOuterListener != null) {
				mOuterListener.onScrollStateChanged(view, scrollState);
			}
			// The end is checked when scrolling stops or a fling begins. Touch scrolling is
			// covered by onScroll.
			if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
				onScrolledToEnd(isLastItemVisible(view));
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOuterListener != null) {
				mOuterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mScrollState != SCROLL_STATE_IDLE) {
				onScrolledToEnd(isLastItemVisible(view));
			}
		}
	}
}
