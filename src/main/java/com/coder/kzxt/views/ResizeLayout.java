/*
 * A vertical LinearLayout that reports its size changes to a single listener, skipping the first
 * layout.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 能感知自身大小变化的布局（软键盘弹出/收起时通知监听者）
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to vertical only when the XML gives no android:orientation, so an explicit
		// orientation is kept.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局(oldh为0)不算大小变化
		if (mListener != null && oldw != 0 && oldh != 0) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
