/*
 * Shows the recent chat list, one row per UserInfo with display name, last message time and
 * preview, unread badge and avatar. getViewHolder binds each row and calls getMsgContent to turn
 * the last TIMMessage into a one-line preview.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.List;

/**
 * 消息列表适配器
 */
public class ChatHistoryAdapter extends HolderBaseAdapter<UserInfo>{
    private Context mContext;

    public ChatHistoryAdapter(Context mContext, List<UserInfo> ChatListList) {
        this.mContext = mContext;
        this.data = ChatListList;
    }

    @Override
    public HolderBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_chat_list);
        TextView userName = (TextView) mViewHolder.findViewById(R.id.recent_name);
        TextView sendTime = (TextView) mViewHolder.findViewById(R.id.recent_time);
        TextView message = (TextView) mViewHolder.findViewById(R.id.recent_msg);
        TextView unread_num = (TextView) mViewHolder.findViewById(R.id.recent_unread_num);
        TextView avatar = (TextView) mViewHolder.findViewById(R.id.img_avatar);

        UserInfo entity = data.get(position);
        // Falls back to the name when the nick is null, empty or only whitespace.
        userName.setText((entity.getNick() == null || entity.getNick().trim().equals("")) ? entity.getName() : entity.getNick());
        sendTime.setText(DateUtil.getChatTime(entity.getMessage().timestamp()));
        message.setText(getMsgContent(entity.getMessage()));
        // Badge text is capped: a count of 150 shows "99+", while 99 shows "99".
        if(entity.getCount() > 0){
            unread_num.setVisibility(View.VISIBLE);
            if(entity.getCount() > 99){
                unread_num.setText("99+");
            }else {
                unread_num.setText(entity.getCount()+ "");
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // they have unread messages.
            unread_num.setVisibility(View.INVISIBLE);
        }
        // The avatar is a TextView prepared by PublicUtils.SetChatHeadersImage from the name, with
        // the header text set on it afterwards.
        PublicUtils.SetChatHeadersImage(avatar, entity.getName());
        avatar.setText(entity.getHeader());
        return mViewHolder;
    }

    /**
     * 最后消息内容
     */
    private String getMsgContent(TIMMessage msg) {
        // Only the first element is read, so a message with several elements is previewed by its
        // first one alone.
        String msgContent = new String();
        TIMElem elem = msg.getElement(0);
        // Deleted messages and messages without an element preview as an empty string, as do
        // element types not listed below.
        if (elem == null || msg.status() == TIMMessageStatus.HasDeleted) {
            msgContent = "";
        } else if (elem.getType() == TIMElemType.Text) {
            TIMTextElem e = (TIMTextElem) elem;
            msgContent = e.getText();
        } else if (elem.getType() == TIMElemType.Image) {
            // Non-text types become fixed bracketed labels in place of their content.
            msgContent = "[图片]";
        } else if (elem.getType() == TIMElemType.File) {
            msgContent = "[文件]";
        } else if (elem.getType() == TIMElemType.Sound) {
            msgContent = "[语音]";
        } else if (elem.getType() == TIMElemType.GroupTips) {
            msgContent = "[群事件通知]";
        } else if (elem.getType() == TIMElemType.Video) {
            msgContent = "[视频]";
        }else{
            msgContent = "";
        }
        return msgContent;
    }
}
