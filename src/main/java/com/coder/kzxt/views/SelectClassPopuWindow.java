/*
 * Shows the caller's class list in a full-width popup wrapped around a caller-supplied content
 * view, and colours the current class differently from the rest. The constructor builds and
 * configures the PopupWindow and installs an adapter on the given ListView. Afterwards, callers
 * open the popup with showAtLocation and close it with dismiss. Item clicks are not handled here;
 * the caller attaches them to the same ListView.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coder.kzxt.entity.ClassList;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情中切换班级的底部弹窗：列出班级名，当前班级高亮；点击由调用者在listView上处理。
 * (内部持有一个PopupWindow，只提供显示位置的View版本，避免findViewById泛型结果与IBinder版本重载冲突)
 */
public class SelectClassPopuWindow {

	/**
	 * Text colour of the row whose class is marked current; every other row uses NORMAL_COLOR.
	 */
	private static final int CURRENT_COLOR = 0xFF3BA4F0;
	private static final int NORMAL_COLOR = 0xFF333333;

	private final PopupWindow popupWindow;

	/**
	 * A null classList is treated as empty, which gives an empty list rather than an exception.
	 */
	public SelectClassPopuWindow(Context context, View contentView, ListView listView, final List<ClassList> classList) {
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup is focusable and has a non-null background, so a touch outside it closes it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// A white fallback is needed because the popup's own background is transparent and would
		// otherwise show through.
		if (contentView.getBackground() == null) {
			contentView.setBackgroundColor(Color.WHITE);
		}

		// names is built in the same order as classes, so an adapter position indexes both lists.
		final List<ClassList> classes = classList != null ? classList : new ArrayList<ClassList>();
		List<String> names = new ArrayList<String>();
		for (ClassList cl : classes) {
			names.add(cl.getClassName());
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (view instanceof TextView) {
					// Only the exact string "1" highlights a row; null or any other value gives
					// the normal colour. The colour is set on every call because recycled rows
					// keep their last colour.
					boolean current = "1".equals(classes.get(position).getIsCurrent());
					((TextView) view).setTextColor(current ? CURRENT_COLOR : NORMAL_COLOR);
				}
				return view;
			}
		});
	}

	/** 在parent所在窗口的指定位置显示 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
