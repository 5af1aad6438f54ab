/*
 * Builds a title-less dialog in one of two modes. The one-argument constructor builds a white
 * rounded message box in code, with message text, a thin rule and a row of two buttons, and keeps
 * references to those parts so the setters can change them. The layout constructors show the
 * caller's resource and leave those references null, so every setter then does nothing. Both modes
 * end in setupWindow, which clears the window background and sizes the window by gravity. Both
 * buttons cancel the dialog until a caller replaces their listeners.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框：
 * new CustomNewDialog(ctx) 为提示框（消息 + 左"取消"右"确定"两个按钮，可只留一个按钮）；
 * new CustomNewDialog(ctx, layout[, gravity]) 显示调用者的布局，控件由调用者findViewById取得。
 */
public class CustomNewDialog extends Dialog {

	/**
	 * Set only by createMessageView and null in layout mode, which is why each setter checks them
	 * first.
	 */
	private TextView messageText;
	private TextView leftButton;
	private TextView rightButton;
	private View buttonDivider;

	public CustomNewDialog(Context context) {
		super(context);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createMessageView(context));
		setupWindow(Gravity.CENTER, true);
	}

	public CustomNewDialog(Context context, int layoutId) {
		this(context, layoutId, Gravity.CENTER);
	}

	public CustomNewDialog(Context context, int layoutId, int gravity) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setupWindow(gravity, false);
	}

	/**
	 * Runs after setContentView. Bottom-gravity windows span the full width and others take a
	 * fraction of the screen. On a 1080 px screen that is 864 px (4/5) for the message box and 900
	 * px (5/6) for a caller's layout. Multiplying before dividing keeps the integer fraction from
	 * truncating to zero.
	 */
	private void setupWindow(int gravity, boolean messageStyle) {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		// A transparent window background lets the content's own rounded corners show instead of
		// the default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(gravity);
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = window.getAttributes();
		if (gravity == Gravity.BOTTOM) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = messageStyle ? screenWidth * 4 / 5 : screenWidth * 5 / 6;
		}
		window.setAttributes(lp);
	}

	/**
	 * Converts dp to whole pixels by truncation, e.g. 46 dp at density 3 gives 138 px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	private View createMessageView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(6));
		root.setBackground(bg);

		messageText = new TextView(context);
		messageText.setTextColor(0xFF333333);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageText.setGravity(Gravity.CENTER);
		messageText.setMinHeight(dp(80));
		messageText.setPadding(dp(20), dp(20), dp(20), dp(20));
		root.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// The grey rule's height is 1 raw pixel, not 1 dp.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));

		leftButton = createButton(context, "取消", 0xFF666666);
		// Zero width with weight 1 splits the row evenly. When the left button is GONE, the right
		// one takes the whole row.
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		buttonDivider = new View(context);
		buttonDivider.setBackgroundColor(0xFFDDDDDD);
		buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		rightButton = createButton(context, "确定", 0xFF3BA4F0);
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		// Default for both buttons is to cancel the dialog. setLeftClick and setRightClick replace
		// this listener, so a replacement must close the dialog itself if it should.
		View.OnClickListener dismissClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
		leftButton.setOnClickListener(dismissClick);
		rightButton.setOnClickListener(dismissClick);
		return root;
	}

	private TextView createButton(Context context, String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		return button;
	}

	/** 提示内容 */
	public void setMessage(String message) {
		if (messageText != null) {
			messageText.setText(message);
		}
	}

	/** true：只留右边一个按钮 */
	public void setButtonOne(boolean one) {
		// The divider is hidden along with the left button so no stray line sits beside the lone
		// right button. A non-null leftButton means the divider was built too.
		if (leftButton != null) {
			leftButton.setVisibility(one ? View.GONE : View.VISIBLE);
			buttonDivider.setVisibility(one ? View.GONE : View.VISIBLE);
		}
	}

	public void setLeftText(String text) {
		if (leftButton != null) {
			leftButton.setText(text);
		}
	}

	public void setRightText(String text) {
		if (rightButton != null) {
			rightButton.setText(text);
		}
	}

	public void setRightTextColor(int color) {
		if (rightButton != null) {
			rightButton.setTextColor(color);
		}
	}

	/** 左按钮点击（默认关闭对话框） */
	public void setLeftClick(View.OnClickListener listener) {
		if (leftButton != null) {
			leftButton.setOnClickListener(listener);
		}
	}

	/** 右按钮点击（默认关闭对话框） */
	public void setRightClick(View.OnClickListener listener) {
		if (rightButton != null) {
			rightButton.setOnClickListener(listener);
		}
	}
}
