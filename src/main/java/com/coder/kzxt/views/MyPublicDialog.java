/*
 * Static factory for a loading dialog built in code: a dark rounded panel with a spinner above a
 * white message, in a title-less dialog with a transparent window. The caller owns the returned
 * dialog and must show and dismiss it.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 公共的"加载中"对话框
 */
public class MyPublicDialog {

	private MyPublicDialog() {
	}

	/** 默认文字"加载中..."的加载对话框 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, "加载中...");
	}

	/** 带提示文字的加载对话框（由调用者show/dismiss） */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Every size is a dp value times density, truncated to pixels, e.g. padding 20 at density
		// 2.5 becomes 50 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable bg = new GradientDrawable();
		// The 0xCC alpha makes the black panel mostly opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tipText = new TextView(context);
		tipText.setText(msg);
		tipText.setTextColor(Color.WHITE);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(tipText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(layout);
		Window window = loadingDialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// The back key can cancel the dialog, but a touch outside the panel does not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}
}
