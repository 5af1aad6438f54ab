/*
 * Toggles a drop-down view with animations. JudgeTypeView shows a hidden view with
 * R.anim.enter_dropdown, or hands a visible one to SetTypeViewGone, which plays R.anim.exit_dropup
 * and sets the view GONE.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.coder.wyzc_formal_c.activity.R;

/**
 * 标题下拉选择框的显示/隐藏动画
 */
public class AnimationUtil {

	/**
	 * 切换下拉框：显示时收起，隐藏时从上方滑下展开
	 */
	public static void JudgeTypeView(Context context, View typeView) {
		if (typeView.getVisibility() == View.VISIBLE) {
			SetTypeViewGone(context, typeView);
		} else {
			Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.enter_dropdown);
			// The view is made visible before its animation starts so that it is drawn while
			// entering.
			typeView.setVisibility(View.VISIBLE);
			typeView.startAnimation(inAnimation);
		}
	}

	/**
	 * 下拉框正在显示时向上收起
	 */
	public static void SetTypeViewGone(Context context, View typeView) {
		// Does nothing for a view that is already hidden, so callers need not check first.
		if (typeView.getVisibility() == View.VISIBLE) {
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_dropup);
			typeView.startAnimation(outAnimation);
			typeView.setVisibility(View.GONE);
		}
	}
}
