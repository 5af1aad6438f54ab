/*
 * A pull-to-refresh ScrollView whose single child is a vertical LinearLayout. Slot 0 holds a
 * header with a small spinner and a tip text, and content goes after it through addChild. Pull
 * tracking runs in onTouchEvent only while a listener is set and no refresh is running. A drag at
 * scroll position 0 grows the header's padding and moves state between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. Lifting the finger in RELEASE_TO_REFRESH enters REFRESHING and calls
 * onRefresh, and the header stays open until the caller calls onRefreshComplete.
 */
package com.coder.wyzc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 可下拉刷新的ScrollView：内容放在内部的竖直布局里(第0个是刷新头部)，用addChild添加；
 * 在顶部下拉并松开后回调onRefresh，调用者加载完调onRefreshComplete。
 */
public class ElasticScrollView extends ScrollView {

	/**
	 * Finger travel is divided by RATIO, so the header opens at half the drag speed.
	 */
	private static final int RATIO = 2;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout innerLayout;
	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headTips;
	/**
	 * Pull distance needed for RELEASE_TO_REFRESH, and the header height while refreshing: 50dp in
	 * pixels, e.g. 100 at density 2.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * isRecorded means startY holds where the pull began; isPulling means this gesture moved the
	 * header, so its final event is kept from ScrollView.
	 */
	private boolean isRecorded = false;
	private boolean isPulling = false;
	private float startY;
	private OnRefreshListener refreshListener;

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public ElasticScrollView(Context context) {
		super(context);
		init(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		// innerLayout is the ScrollView's one child, and ScrollView throws if a second direct
		// child is added, so content must go through addChild.
		addView(innerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headView.addView(headProgress);
		headTips = new TextView(context);
		headTips.setTextColor(0xFF666666);
		headTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headTips.setPadding(headContentHeight / 6, 0, 0, 0);
		headView.addView(headTips);
		innerLayout.addView(headView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	/** 在末尾添加内容 */
	public void addChild(View child) {
		innerLayout.addView(child);
	}

	/** 在指定位置添加内容（位置0是刷新头部，1为内容的最前面） */
	public void addChild(View child, int position) {
		// Clamps into 1..child count so the header stays first. With the header and two items, 0
		// becomes 1 and 5 becomes 3, which appends.
		innerLayout.addView(child, Math.max(1, Math.min(position, innerLayout.getChildCount())));
	}

	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.VISIBLE);
			headTips.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.VISIBLE);
			headTips.setText("松开刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headTips.setVisibility(View.VISIBLE);
			headTips.setText("正在加载...");
			// The pull padding is dropped, and a minimum height keeps the header open at
			// headContentHeight until onRefreshComplete.
			headView.setPadding(0, 0, 0, 0);
			headView.setMinimumHeight(headContentHeight);
			break;
		default:
			headProgress.setVisibility(View.GONE);
			headTips.setVisibility(View.GONE);
			headView.setPadding(0, 0, 0, 0);
			headView.setMinimumHeight(0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener, or during a refresh, events go straight to ScrollView.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isPulling = false;
				if (getScrollY() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began further down starts counting once the content reaches the top,
				// so a scroll up can turn into a pull.
				if (!isRecorded && getScrollY() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				if (isRecorded) {
					// Example with headContentHeight 100: a move 240px below startY gives distance
					// 120, so RELEASE_TO_REFRESH with 60px header padding top and bottom. A 150px
					// move gives 75, so PULL_TO_REFRESH.
					int distance = (int) ((ev.getY() - startY) / RATIO);
					if (distance > 0 && getScrollY() == 0) {
						state = distance >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderView();
						headView.setPadding(0, distance / 2, 0, distance / 2);
						isPulling = true;
						// Consumes the move so ScrollView does not scroll while the header is
						// being pulled.
						return true;
					} else if (state != DONE) {
						state = DONE;
						changeHeaderView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				// A cancel never starts a refresh, even past the threshold; it only collapses the
				// header.
				if (state == RELEASE_TO_REFRESH && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					changeHeaderView();
					refreshListener.onRefresh();
				} else if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
				if (isPulling) {
					isPulling = false;
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
