/*
 * Builds a title-less dialog in code: a spinner above a white loading line on a rounded, mostly
 * opaque black box. Padding, radius and gaps are given in dp and multiplied by screen density.
 */
package com.coder.wyzc.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 查看大图时的"图片加载中"对话框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 20dp in pixels, e.g. 40 at density 2; the cast truncates fractions.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("图片加载中...");
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(text);

		setContentView(layout);
		Window window = getWindow();
		if (window != null) {
			// Clears the default dialog frame so only the rounded box shows.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
