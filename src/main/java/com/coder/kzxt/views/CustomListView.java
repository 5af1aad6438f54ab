/*
 * ListView with pull-to-refresh through a fixed header and load-more through a footer, triggered
 * by a click or by scrolling to the bottom. Touches at the top of the list move refreshState from
 * DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, which calls
 * OnRefreshListener. loadState moves from LOAD_IDLE to LOAD_LOADING when OnLoadMoreListener is
 * called, and to LOAD_FULL when the caller reports no more data. The caller must end each cycle
 * with onRefreshComplete(), onLoadMoreComplete() or onLoadMoreComplete_full(). changeHeaderView()
 * and changeFooterView() redraw from the two states after each change.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(滚到底或点击底部)加载更多的ListView。
 * 列表固定带一个头部(刷新提示)，所以条目的position要减1。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部位移的比例 */
	private static final int RATIO = 2;

	/**
	 * Refresh states; only REFRESHING outlasts the end of a gesture, and the others fall back to
	 * DONE on release.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * Load states; LOAD_FULL blocks further loading until a refresh or setCanLoadMore(false)
	 * resets it to LOAD_IDLE.
	 */
	private static final int LOAD_IDLE = 0;
	private static final int LOAD_LOADING = 1;
	private static final int LOAD_FULL = 2;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headTips;
	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footTips;

	/**
	 * The pull distance needed to reach RELEASE_TO_REFRESH, and the header's minimum height while
	 * refreshing; init() sets it to 50 dp.
	 */
	private int headContentHeight;
	private int refreshState = DONE;
	private int loadState = LOAD_IDLE;
	/**
	 * True once the current gesture has a startY recorded at the top of the list; cleared on up or
	 * cancel.
	 */
	private boolean isRecorded = false;
	/** 本次手势是否在拉头部（拉过就不再当作点击） */
	private boolean isPulling = false;
	private float startY;

	private boolean canRefresh = true;
	private boolean canLoadMore = false;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		headContentHeight = dp(50);

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress);
		headTips = new TextView(context);
		headTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headTips.setTextColor(0xFF666666);
		headTips.setPadding(dp(8), 0, 0, 0);
		headView.addView(headTips);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header is added as not selectable, so it cannot be clicked as an item, but it still
		// takes position 0.
		addHeaderView(headView, null, false);

		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER);
		footView.setMinimumHeight(dp(48));
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgress.setVisibility(View.GONE);
		footView.addView(footProgress);
		footTips = new TextView(context);
		footTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footTips.setTextColor(0xFF666666);
		footTips.setPadding(dp(8), 0, 0, 0);
		footView.addView(footTips);
		footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer click goes through startLoadMore(), so it is ignored while loading, when
		// full, during a refresh, or when loading is disabled.
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
		// The initial state is DONE and LOAD_IDLE with canLoadMore false, so the header is empty
		// and the footer collapsed.
		changeHeaderView();
		changeFooterView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/** 是否可以下拉刷新 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		// A refresh already running is left alone; otherwise the header is reset to its empty
		// state.
		if (!canRefresh && refreshState != REFRESHING) {
			refreshState = DONE;
			changeHeaderView();
		}
	}

	/** 是否可以加载更多（不可时隐藏底部） */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Disabling also clears LOAD_LOADING or LOAD_FULL, so enabling again starts from the idle
		// footer.
		if (!canLoadMore) {
			loadState = LOAD_IDLE;
		}
		changeFooterView();
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		refreshState = DONE;
		// A refresh reloads from the start, so LOAD_FULL is cleared and the footer can load again;
		// LOAD_LOADING is left as it is.
		if (loadState == LOAD_FULL) {
			loadState = LOAD_IDLE;
		}
		changeHeaderView();
		changeFooterView();
	}

	/** 本次加载更多完成 */
	public void onLoadMoreComplete() {
		// Only a load in progress returns to idle; a LOAD_FULL set in the meantime is kept.
		if (loadState == LOAD_LOADING) {
			loadState = LOAD_IDLE;
		}
		changeFooterView();
	}

	/** 已全部加载，没有更多了 */
	public void onLoadMoreComplete_full() {
		loadState = LOAD_FULL;
		changeFooterView();
	}

	private void startLoadMore() {
		// This guard is shared by the footer click and the scroll-to-bottom trigger: loading must
		// be enabled, a listener set, the state idle, and no refresh running.
		if (!canLoadMore || loadMoreListener == null || loadState != LOAD_IDLE || refreshState == REFRESHING) {
			return;
		}
		// The state and footer change before the callback, so a listener that completes
		// synchronously still ends in the right state.
		loadState = LOAD_LOADING;
		changeFooterView();
		loadMoreListener.onLoadMore();
	}

	private void startRefresh() {
		refreshState = REFRESHING;
		changeHeaderView();
		// Without a listener the refresh ends at once, returning the header to DONE.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		} else {
			onRefreshComplete();
		}
	}

	private void changeHeaderView() {
		switch (refreshState) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText("松开刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText("正在刷新...");
			// While refreshing, the header loses its pull padding and is held at headContentHeight
			// so the spinner stays visible.
			headView.setPadding(0, 0, 0, 0);
			headView.setMinimumHeight(headContentHeight);
			break;
		default:
			headProgress.setVisibility(View.GONE);
			headTips.setText("");
			headView.setPadding(0, 0, 0, 0);
			headView.setMinimumHeight(0);
			break;
		}
		headTips.setVisibility(refreshState == DONE ? View.GONE : View.VISIBLE);
	}

	private void changeFooterView() {
		if (!canLoadMore) {
			footProgress.setVisibility(View.GONE);
			footTips.setVisibility(View.GONE);
			footView.setMinimumHeight(0);
			return;
		}
		footView.setMinimumHeight(dp(48));
		footTips.setVisibility(View.VISIBLE);
		if (loadState == LOAD_LOADING) {
			footProgress.setVisibility(View.VISIBLE);
			footTips.setText("正在加载...");
		} else if (loadState == LOAD_FULL) {
			footProgress.setVisibility(View.GONE);
			footTips.setText("已加载全部");
		} else {
			footProgress.setVisibility(View.GONE);
			footTips.setText("点击加载更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped without a listener or while a refresh or a load runs; the event
		// then goes straight to ListView.
		if (canRefresh && refreshListener != null && refreshState != REFRESHING && loadState != LOAD_LOADING) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isPulling = false;
				// A gesture counts as a pull only if it starts with the header row on screen.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts recording the moment it reaches the
				// top, so the pull is measured from that point.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				if (isRecorded) {
					// Finger travel is halved by RATIO. With headContentHeight at 100 px (50 dp at
					// density 2), moving 220 px gives a distance of 110, which reaches
					// RELEASE_TO_REFRESH.
					int distance = (int) ((ev.getY() - startY) / RATIO);
					if (distance > 0 && getFirstVisiblePosition() == 0) {
						refreshState = distance >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderView();
						// 头部随手指拉出
						headView.setPadding(0, distance / 2, 0, distance / 2);
						// This keeps the list pinned at the top while the header grows; returning
						// true consumes the move, so ListView does not scroll as well.
						setSelection(0);
						isPulling = true;
						return true;
					} else if (refreshState != DONE) {
						refreshState = DONE;
						changeHeaderView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				// Only a real ACTION_UP in RELEASE_TO_REFRESH starts a refresh; a cancel just
				// resets the header.
				if (refreshState == RELEASE_TO_REFRESH && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					startRefresh();
				} else if (refreshState != DONE) {
					refreshState = DONE;
					changeHeaderView();
				}
				// After a pull, ListView receives a copy of the event turned into ACTION_CANCEL
				// instead of the release, so the gesture is not taken as a tap on an item. The
				// copy is recycled afterwards.
				if (isPulling) {
					isPulling = false;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * getCount() includes the header and footer, so the check needs at least one data row, and
	 * reaching getCount() - 1 means the footer is showing. With 10 rows the count is 12, and
	 * position 11 must be visible.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止在底部时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
