/*
 * Shows a list of BaseString messages and puts a tick image on the one row whose index equals
 * selectPosition. selectPosition starts at -1, which matches no row, and is set from outside;
 * setSelectPosition does not refresh the list, so the tick moves only on the next redraw.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseString;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class TitleChooseVarietyAdapter extends
		HolderBaseAdapter<BaseString> {
	private Context mContext;
	private int selectPosition;

	public TitleChooseVarietyAdapter(Context mContext, List<BaseString> rangData) {
		super();
		this.mContext = mContext;
		data = rangData;
		this.selectPosition = -1;
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	
	/**
	 * Returns the selected row's message, or an empty string when nothing is selected or the
	 * position lies past the end of data, such as after the list shrank.
	 */
	public String getSelectString(){
		if(selectPosition >=0 && data.size() > selectPosition){
			return data.get(selectPosition).getMsg();
		}
		return "";
	}
    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_percentertitle);
        LinearLayout range_bgColor = (LinearLayout) mViewHolder.findViewById(R.id.range_bgColor);
        // Theme background and tick image are applied on every bind, whether or not the row was
        // recycled.
        range_bgColor.setBackgroundColor(mContext.getResources().getColor(R.color.first_theme));
        TextView text = (TextView) mViewHolder.findViewById(R.id.text);
        ImageView selectImage = (ImageView) mViewHolder.findViewById(R.id.selectImage);
        selectImage.setImageResource(R.drawable.title_selectedimg);
        BaseString bean = data.get(position);
        text.setText(bean.getMsg());
        if(selectPosition == position){
        	selectImage.setVisibility(View.VISIBLE);
        }else{
        	selectImage.setVisibility(View.GONE);
        }
        return mViewHolder;
    }

}
