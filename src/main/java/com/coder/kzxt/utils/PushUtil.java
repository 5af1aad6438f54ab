/*
 * Shows a status-bar notification for an incoming chat message, titled with the sender (or the app
 * name) and opening ChatListHistoryActivity when tapped. PushNotify() returns without notifying
 * for null input, for messages sent by this user, and for messages whose text from getContent() is
 * empty. Every notification uses the same ID, so each new one replaces the previous one.
 */
package com.coder.kzxt.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.coder.kzxt.activity.ChatListHistoryActivity;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 收到新聊天消息时在通知栏提醒，点击打开消息列表
 */
public class PushUtil {

	private static final String CHANNEL_ID = "chat_message";
	private static final int NOTIFY_ID = 100;

	public static void PushNotify(TIMMessage msg, Context context) {
		if (msg == null || context == null || msg.isSelf()) {
			return;
		}
		String content = getContent(msg);
		if (TextUtils.isEmpty(content)) {
			return;
		}
		String sender = msg.getSender();
		// An empty sender falls back to the app name as the title.
		String title = TextUtils.isEmpty(sender) ? context.getString(R.string.app_name) : sender;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Intent intent = new Intent(context, ChatListHistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means one PendingIntent is reused and updated
		// across notifications.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Notification channels exist from API 26; creating a channel whose ID already exists is
		// allowed, so the channel is created on every call instead of being tracked.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title + ":" + content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** 消息的文字内容，非文字消息用 [图片] 等代替 */
	private static String getContent(TIMMessage msg) {
		// The first element decides the kind of message. If it is text, every text element in the
		// message is joined, so [Text "hi", Image, Text "yo"] gives "hiyo". Otherwise a
		// placeholder is returned for image, sound, file or video, and an empty string for any
		// other kind, which suppresses the notification.
		if (msg.getElementCount() <= 0) {
			return "";
		}
		TIMElem elem = msg.getElement(0);
		if (elem == null) {
			return "";
		}
		if (elem.getType() == TIMElemType.Text) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < msg.getElementCount(); i++) {
				TIMElem e = msg.getElement(i);
				if (e != null && e.getType() == TIMElemType.Text) {
					sb.append(((TIMTextElem) e).getText());
				}
			}
			return sb.toString();
		} else if (elem.getType() == TIMElemType.Image) {
			return "[图片]";
		} else if (elem.getType() == TIMElemType.Sound) {
			return "[语音]";
		} else if (elem.getType() == TIMElemType.File) {
			return "[文件]";
		} else if (elem.getType() == TIMElemType.Video) {
			return "[视频]";
		}
		return "";
	}
}
