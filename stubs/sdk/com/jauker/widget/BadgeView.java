/* Stand-in for the jauker BadgeView widget (the real library is not served by any registry): a small
 * TextView that shows a count badge over the corner of a target view. setTargetView puts the badge
 * and the target into one FrameLayout (the target's parent if it is one, else a new FrameLayout that
 * takes the target's place and layout params), as the real widget does. */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int h = dip(5);
		int v = dip(1);
		setPadding(h, v, h, v);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dip(9));
		background.setColor(Color.parseColor("#d3321b"));
		setBackgroundDrawable(background);
		setGravity(Gravity.CENTER);
	}

	/** 角标在目标视图上的位置（Gravity） */
	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/** 把角标挂到目标视图上 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (targetParams != null) {
			parent.addView(container, index, targetParams);
		} else {
			parent.addView(container, index);
		}
		container.addView(target);
		container.addView(this);
	}

	private int dip(float dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
