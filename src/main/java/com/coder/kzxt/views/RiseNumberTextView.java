/*
 * Counts the text up from 0 to a target over one second with two decimals. withNumber sets the
 * target and start() runs or restarts the animation.
 */
package com.coder.kzxt.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字从0滚动增长到目标值的TextView（显示两位小数，如余额）
 */
public class RiseNumberTextView extends TextView {

	private static final long DURATION = 1000;
	private float number;
	private ValueAnimator animator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置要增长到的数值 */
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		return this;
	}

	/** 开始增长动画 */
	public void start() {
		// Cancels any previous run so two animators can't write the text at once.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, number);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The last frame writes the target itself, so the final text is exactly the number
				// that was set.
				if (animation.getAnimatedFraction() >= 1f) {
					value = number;
				}
				setText(format(value));
			}
		});
		setText(format(0f));
		animator.start();
	}

	private String format(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window stops the animation and leaves the final value shown.
		if (animator != null) {
			animator.cancel();
			setText(format(number));
		}
		super.onDetachedFromWindow();
	}
}
