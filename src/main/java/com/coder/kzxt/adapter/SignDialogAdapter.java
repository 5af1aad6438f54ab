/*
 * Lists strings as dialog rows, appending a space and the unit text set through setType to each
 * value.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class SignDialogAdapter extends	HolderBaseAdapter<String> {
	private Context mContext;
	private String typeString;
	/**
	 * Call before rows are bound; if it is never called, string concatenation appends the text
	 * "null" after each value.
	 */
	public void setType(String typeString) {
		this.typeString = typeString;
	}

	public SignDialogAdapter(Context mContext, List<String> string) {
		super();
		this.mContext = mContext;
		this.data = string;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent ,final int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.item_text);

		final TextView text = (TextView) mViewHolder.findViewById(R.id.text);
		
		// Example: the value "5" with unit text "km" shows as "5 km".
		text.setText(data.get(position)+" "+typeString);
		// When the unit is "米", the fifth row (position 4) shows the fixed text "不限" instead of
		// its value and unit.
		if(typeString != null && typeString.equals("米") && position == 4){
			text.setText("不限");
		}
		return mViewHolder;
	}

}
