/*
 * Shows a single-choice list of strings that looks like radio buttons. Selection is an index held
 * in the adapter: callers set it and then refresh the list, and they read the selected text back
 * through getSelectString. Unlike the range picker that shares this layout, the selection image is
 * always visible and swaps between checked and unchecked drawables.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseString;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class CustomSelectAdapter extends HolderBaseAdapter<BaseString> {
	private Context mContext;
	/**
	 * A value of -1 means no row is selected; any out-of-range value simply leaves every row
	 * unchecked.
	 */
	private int selectPosition;
	public CustomSelectAdapter(Context context, List<BaseString> rangData) {
		mContext = context;
		data = rangData;
		selectPosition = -1;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public String getSelectString() {
		// The bounds check turns -1 or a stale index into an empty string instead of an exception.
		if (selectPosition >= 0 && data.size() > selectPosition) {
			return data.get(selectPosition).getMsg();
		}
		return "";
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_create_course_range);
		TextView text = (TextView) mViewHolder.findViewById(R.id.text);
		ImageView selectImage = (ImageView) mViewHolder
				.findViewById(R.id.selectImage);
		BaseString bean = data.get(position);
		text.setText(bean.getMsg());
		// Both the text colour and the radio drawable are set in each branch, so a recycled row
		// never keeps the checked look from a different position.
		if (selectPosition == position) {
			text.setTextColor(mContext.getResources().getColor(
					R.color.font_blue));
			selectImage
					.setImageResource(R.drawable.img_radio_button_checkon);
		} else {
			text.setTextColor(mContext.getResources().getColor(
					R.color.font_black));
			selectImage
					.setImageResource(R.drawable.img_radio_button_checkoff);
		}
		return mViewHolder;
	}
}
