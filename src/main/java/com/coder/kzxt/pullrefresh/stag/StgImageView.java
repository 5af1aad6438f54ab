/*
 * Sizes an image view from a stored aspect ratio. onMeasure keeps the width it is given and
 * derives the height from mWidth and mHeight, ignoring the height spec. It falls back to normal
 * measuring when either stored value is not positive or the width is unspecified.
 */
package com.coder.kzxt.pullrefresh.stag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比定高的 ImageView：宽度由布局决定，高度 = 宽度 * mHeight / mWidth。
 * mWidth、mHeight 由使用者填写图片（或想要的）宽高，任一不大于 0 时按普通 ImageView 测量。
 */
public class StgImageView extends ImageView {

	/** 图片宽（只用来算宽高比） */
	public int mWidth;
	/** 图片高（只用来算宽高比） */
	public int mHeight;

	public StgImageView(Context context) {
		super(context);
	}

	public StgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth <= 0 || mHeight <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Long arithmetic avoids int overflow: width 540 with 800x1200 gives 540*1200/800 = 810.
		int height = (int) ((long) width * mHeight / mWidth);
		setMeasuredDimension(width, height);
	}
}
