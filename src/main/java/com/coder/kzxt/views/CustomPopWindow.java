/*
 * Shows the caller's view as a focusable drop-down as soon as it is constructed, right-aligned
 * under the anchor, and touches outside it dismiss it.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 标题栏右上角的弹出菜单：以调用者的视图为内容，创建后立即显示在anchor下方，点外面关闭
 */
public class CustomPopWindow extends PopupWindow {

	public CustomPopWindow(Context context, View contentView, View anchor) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setTouchable(true);
		if (contentView.getBackground() == null) {
			contentView.setBackgroundColor(Color.WHITE);
		}
		// Measured unconstrained to get its natural width before showing. For example, an anchor
		// 200 px wide with content 300 px wide gives xoff −100, which lines up the right edges.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// 右边与anchor对齐
		int xoff = anchor.getWidth() - contentView.getMeasuredWidth();
		showAsDropDown(anchor, xoff, 0);
	}
}
