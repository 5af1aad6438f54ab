/*
 * Turns a list of ChatEntity items into rows of a group chat list, each row showing a role badge
 * and one coloured, emoji-rendered line of the form "sender: text". getView inflates the same row
 * layout for every item and keeps its child views in a ViewHolder tag. Membership notices (msgType
 * 1) show only their notice text in the tip colour. For other messages, the badge and colour
 * depend on who sent them: for the current user, pu.getUserType() decides; for anyone else, the
 * group role decides. Text elements are written through DisplayTextMsg or DisplayTextMsgTer, which
 * differ only in the style of the name prefix. When screendir is 0, tapping a row from another
 * sender opens that sender's member info screen.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.im.EmojiUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.List;

public class CourseChatListAdapter extends BaseAdapter {
	/**
	 * Type codes returned by getItemViewType: one send/receive pair per element kind, plus a
	 * single group-tips code, spanning 0 to 10.
	 */
	public static final int TYPE_TEXT_SEND = 0;
	public static final int TYPE_TEXT_RECV = 1;
	public static final int TYPE_IMAGE_SEND = 2;
	public static final int TYPE_IMAGE_RECV = 3;
	public static final int TYPE_FILE_SEND = 4;
	public static final int TYPE_FILE_RECV = 5;
	public static final int TYPE_SOUND_SEND = 6;
	public static final int TYPE_SOUND_RECV = 7;
	public static final int TYPE_GROUP_TIPS = 8;
	public static final int TYPE_VIDEO_SEND = 9;
	public static final int TYPE_VIDEO_RECV = 10;

	/**
	 * Matches the eleven codes 0 to 10 above and is reported by getViewTypeCount.
	 */
	private static final int ITEMCOUNT = 11;
	private List<ChatEntity> listMessage = null;
	private Context context;
	private LayoutInflater inflater;
	private PublicUtils pu;
	/**
	 * Chooses content colour and click behaviour: 0 gives black text and allows opening member
	 * info, while any other value gives white text and disables that.
	 */
	private int screendir;

	public CourseChatListAdapter(Context context, List<ChatEntity> messages,
			int screendir) {
		this.listMessage = messages;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		pu = new PublicUtils(context);
		this.screendir = screendir;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return listMessage != null ? listMessage.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMessage != null ? listMessage.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		// Only msgType 0 entries are classified by element kind; any other msgType or unlisted
		// kind yields -1. SNSTips elements are grouped with text.
		ChatEntity entity = listMessage.get(position);
		if (entity.getMsgType() != 0) {
			return -1;
		}
		if (entity.getElem().getType() == TIMElemType.Text
				|| entity.getElem().getType() == TIMElemType.SNSTips) {
			return entity.getIsSelf() ? TYPE_TEXT_SEND : TYPE_TEXT_RECV;
		} else if (entity.getElem().getType() == TIMElemType.Image) {
			return entity.getIsSelf() ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
		} else if (entity.getElem().getType() == TIMElemType.File) {
			return entity.getIsSelf() ? TYPE_FILE_SEND : TYPE_FILE_RECV;
		} else if (entity.getElem().getType() == TIMElemType.Sound) {
			return entity.getIsSelf() ? TYPE_SOUND_SEND : TYPE_SOUND_RECV;
		} else if (entity.getElem().getType() == TIMElemType.GroupTips) {
			return TYPE_GROUP_TIPS;
		} else if (entity.getElem().getType() == TIMElemType.Video) {
			return entity.getIsSelf() ? TYPE_VIDEO_SEND : TYPE_VIDEO_RECV;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates the row layout only when there is no view to reuse, and stores the three child
		// views in a ViewHolder tag so a reused row skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_chat, null);
			
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.role_tv = (TextView) convertView.findViewById(R.id.role_tv);
			viewHolder.chat_ly = (LinearLayout) convertView.findViewById(R.id.chat_ly);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ChatEntity entity = listMessage.get(position);
		// Notices hide the role badge and take the tip colour.
		if (entity.getMsgType() == 1) {
			// 群成员增加/删除消息
			String memberMsg = entity.getMemberMsg();
			viewHolder.content.setText(memberMsg);
			viewHolder.role_tv.setVisibility(View.GONE);
			viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
		} else {
			// The badge is made visible again because a reused row may have been a notice row that
			// hid it.
			viewHolder.role_tv.setVisibility(View.VISIBLE);
			TIMMessage message = entity.getMessage();
			TIMElem elem = entity.getElem();
			TIMGroupMemberInfo groupMemberInfo = message.getSenderGroupMemberProfile();
			// Own messages are recognised by comparing the sender name with pu.getUname(). User
			// type 2 gets the teacher badge, tip colour and style_text4 prefix; any other type
			// gets the student badge.
			if(entity.getSenderName().equals(pu.getUname())){
				if(pu.getUserType() == 2){
					viewHolder.role_tv.setBackgroundResource(R.color.font_yellow_tip);
					viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.role_tv.setText(R.string.teacher);
					viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
					if (elem.getType() == TIMElemType.Text) {
						DisplayTextMsgTer(pu.getUname()+": ", elem, viewHolder, position,
								entity.getStatus());
					}
				}else{
					viewHolder.role_tv.setBackgroundResource(R.color.font_blue_role);
					viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.role_tv.setText(R.string.student);
					if(screendir == 0){
						viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_black));
					}else{
						viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_white));
					}
					if (elem.getType() == TIMElemType.Text) {
						DisplayTextMsg(pu.getUname()+": ", elem, viewHolder, position,
								entity.getStatus());
					}
				}
			}else{
				// For other senders, the role's enum name decides: Owner or Admin are labelled
				// teacher, and every other role is labelled student.
				TIMGroupMemberRoleType role = groupMemberInfo.getRole();
				if(role.toString().equals("Owner") || role.toString().equals("Admin")){
					viewHolder.role_tv.setBackgroundResource(R.color.font_yellow_tip);
					viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.role_tv.setText(R.string.teacher);
					viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
					if (elem.getType() == TIMElemType.Text) {
						DisplayTextMsgTer(entity.getSenderName()+": ", elem, viewHolder, position,entity.getStatus());
					}
				}else{
					viewHolder.role_tv.setBackgroundResource(R.color.font_blue_role);
					viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.role_tv.setText(R.string.student);
					if(screendir == 0){
						viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_black));
					}else{
						viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_white));
					}
					if (elem.getType() == TIMElemType.Text) {
						DisplayTextMsg(entity.getSenderName()+": ", elem, viewHolder, position,
								entity.getStatus());
					}
				}
			}
			// Shows the bubble container only when the content TextView holds non-empty text after
			// the branches above.
			if(!TextUtils.isEmpty(viewHolder.content.getText().toString())){
				viewHolder.chat_ly.setVisibility(View.VISIBLE);
			}else{
				viewHolder.chat_ly.setVisibility(View.GONE);
			}
			// The listener is attached on each bind so that it captures this row's entity. It
			// opens Members_Of_ClassInfo_Activity with the sender id only when screendir is 0 and
			// the sender is not the current user.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(screendir == 0 && !entity.getSenderName().equals(pu.getUname())){
						Intent intent = new Intent(context,Members_Of_ClassInfo_Activity.class);
						intent.putExtra("userid", entity.getSenderId());
						context.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Builds "name: text" with emoji spans from EmojiUtil, then styles only the name prefix with
	 * style_text0. For a prefix "Ann: ", the span covers indices 0 up to 5.
	 */
	private void DisplayTextMsg(String name, TIMElem elem,
			ViewHolder viewHolder, final int position,
			TIMMessageStatus status) {
		TIMTextElem textElem = (TIMTextElem) elem;
		String text = textElem.getText();
		SpannableString spannableString = EmojiUtil.getInstace()
				.getSpannableString(context, name + text);
		spannableString.setSpan(
				new TextAppearanceSpan(context, R.style.style_text0), 0,
				name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.content.setText(spannableString);

	}
	
	/**
	 * Same steps as DisplayTextMsg, but the prefix uses style_text4; it is called for teacher
	 * rows.
	 */
	private void DisplayTextMsgTer(String name, TIMElem elem,
			ViewHolder viewHolder, final int position,
			TIMMessageStatus status) {
		TIMTextElem textElem = (TIMTextElem) elem;
		String text = textElem.getText();
		SpannableString spannableString = EmojiUtil.getInstace()
				.getSpannableString(context, name + text);
		spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_text4), 0,
				name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.content.setText(spannableString);
	}

	/**
	 * Child views cached on each row view through setTag.
	 */
	class ViewHolder {
		public TextView content;
		public TextView role_tv;
		public LinearLayout chat_ly;
	}

}
