/*
 * Dialog holding a single ListView in a white rounded panel, centered at 4/5 of the screen width,
 * that closes on a touch outside. addData() fills the list with centered text rows. Callers handle
 * clicks, or supply their own adapter, through getListView().
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 列表对话框：一组选项（addData或调用者自己的适配器），点击由调用者通过getListView()处理
 */
public class CustomListDialog extends Dialog {

	private ListView listView;

	public CustomListDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// The 6 dp corner radius is converted to pixels; at density 3 that is 18 px.
		bg.setCornerRadius(6 * density);
		root.setBackground(bg);

		listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(0xFFDDDDDD));
		listView.setDividerHeight(1);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		Window window = getWindow();
		if (window != null) {
			// A transparent window background lets the panel's rounded corners show in place of
			// the default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Integer math: a screen 1080 px wide gives 864 px.
			lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
			window.setAttributes(lp);
		}
		setCanceledOnTouchOutside(true);
	}

	/** 用这些文字作为选项 */
	public void addData(String... items) {
		// Each call builds a new adapter, replacing any earlier items instead of adding to them.
		// Rows reuse the platform's simple_list_item_1 layout, centered and recolored.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, Arrays.asList(items)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(0xFF333333);
				}
				return view;
			}
		};
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView;
	}
}
