/*
 * Shows chat conversations as rows with a display name, an unread badge and a head view,
 * highlighting the row at select. The name is the nickname when it has non-blank text and the user
 * name otherwise. The head text comes from the entry UserInfoManagerNew holds under that user
 * name, falling back to "#".
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class VideoChatHistoryAdapter extends
		com.coder.kzxt.adapter.HolderBaseAdapter<UserInfo> {
	private Context mContext;
	/**选中位置**/
	private int select;

	public VideoChatHistoryAdapter(Context mContext,
								   List<UserInfo> ChatListList) {
		super();
		this.mContext = mContext;
		data = ChatListList;
		select = 0;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
									int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_video_chat_list);
		TextView name = (TextView) mViewHolder.findViewById(R.id.name);
		TextView unRead = (TextView) mViewHolder.findViewById(R.id.unRead);
		TextView head = (TextView) mViewHolder.findViewById(R.id.head);
		RelativeLayout relativeLayout = (RelativeLayout) mViewHolder.findViewById(R.id.relativeLayout);
		UserInfo entity = data.get(position);
		name.setText(entity.getNick() != null && !entity.getNick().trim().equals("") ? entity.getNick():entity.getName());
		// Counts above 99 show "99+", so 150 shows 99+ while 42 shows 42; a count of zero or less
		// hides the badge but keeps its space because INVISIBLE is used.
		if(entity.getCount()>0){
			unRead.setVisibility(View.VISIBLE);
			if(entity.getCount()>99){
				unRead.setText("99+");
			}else {
				unRead.setText(""+entity.getCount());
			}
		}else {
			unRead.setVisibility(View.INVISIBLE);
		}
		// The selected row gets a white background and never shows a badge, even when its count is
		// positive.
		if(select == position){
			relativeLayout.setBackgroundResource(R.color.bg_white);
			unRead.setVisibility(View.INVISIBLE);
		}else {
			relativeLayout.setBackgroundResource(R.color.bg_gray);
		}
		// The head view is first styled from the user name, and its text is set afterwards from
		// the manager's entry.
		PublicUtils.SetChatHeadersImage(head, entity.getName());
		UserInfo userInfo = UserInfoManagerNew.getInstance().getUsersList().get(entity.getName());
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeader())) {
			head.setText(userInfo.getHeader());
		}else{
			head.setText("#");
		}
		return mViewHolder;
	}

	/**
	 * Changes the highlighted row and redraws the list at once.
	 */
	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
	}
}
