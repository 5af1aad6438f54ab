/*
 * Builds a bottom dialog for private chat, entirely in code, with a conversation list on the left
 * and the selected conversation's messages plus an input bar on the right. loadConversations
 * rebuilds the list from the IM SDK and reselects the previous peer. selectUser then fetches that
 * peer's latest messages, shows them through showMessages and marks them read. A message listener
 * is registered only between onStart and onStop, and it triggers a reload whenever a one-to-one
 * message arrives. sendText sends to the selected peer and, on success, re-runs selectUser so the
 * sent message appears. SDK callbacks are posted to the main-thread handler before any list or
 * view is touched.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.adapter.VideoChatHistoryAdapter;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播/视频播放中的私信对话框：左边是私聊会话列表(有未读数)，右边是选中会话的消息和输入框
 */
public class VideoChatHistoryDialog extends Dialog {

	/** 每次取的消息条数 */
	private static final int MSG_COUNT = 20;

	/**
	 * SDK callbacks post their work through this main-looper handler, so every change to users,
	 * messages and their adapters happens on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Backing list of userAdapter, cleared and refilled by loadConversations. Adapter positions
	 * index this list directly.
	 */
	private final List<UserInfo> users = new ArrayList<UserInfo>();
	/**
	 * Backing list of messageAdapter. Each entry is already formatted as "sender: content".
	 */
	private final List<String> messages = new ArrayList<String>();
	private VideoChatHistoryAdapter userAdapter;
	private ArrayAdapter<String> messageAdapter;
	private ListView userListView;
	private ListView messageListView;
	private TextView peerTitle;
	private TextView emptyText;
	private LinearLayout chatBody;
	private EditText input;
	/** 当前选中的会话对方id */
	private String selectedPeer;

	/**
	 * A batch that contains at least one one-to-one message causes exactly one reload. Batches
	 * made only of other conversation types are ignored.
	 */
	private final TIMMessageListener messageListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				if (msg.getConversation().getType() == TIMConversationType.C2C) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadConversations();
						}
					});
					break;
				}
			}
			return false;
		}
	};

	public VideoChatHistoryDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView(context));
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The dialog takes three fifths of the screen height; for example, 1920 px gives 1920
			// * 3 / 5 = 1152 px.
			lp.height = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
			window.setAttributes(lp);
		}
		setCanceledOnTouchOutside(true);
		// The first load runs at construction time. Later loads come from the listener, which is
		// active only while the dialog is started.
		loadConversations();
	}

	/**
	 * Converts dp to pixels for the current density, truncating the result. At density 2.0, dp(12)
	 * returns 24.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	private View createView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setPadding(dp(12), 0, dp(12), 0);
		titleBar.setBackgroundColor(0xFFF5F5F5);
		TextView title = new TextView(context);
		title.setText("私信");
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView close = new TextView(context);
		close.setText("关闭");
		close.setTextColor(0xFF3BA4F0);
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		titleBar.addView(close);
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

		// emptyText and chatBody each take the weighted space below the title bar.
		// loadConversations keeps exactly one of them visible.
		emptyText = new TextView(context);
		emptyText.setText("暂无私信");
		emptyText.setTextColor(0xFF999999);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setVisibility(View.GONE);
		root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		chatBody = new LinearLayout(context);
		chatBody.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(chatBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		// 左：会话列表
		userListView = new ListView(context);
		userListView.setBackgroundColor(0xFFEEEEEE);
		userAdapter = new VideoChatHistoryAdapter(context, users);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectUser(position);
			}
		});
		// With weights 2:5, the conversation list gets 2/7 of the width and the chat panel gets
		// 5/7.
		chatBody.addView(userListView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));

		// 右：消息与输入
		LinearLayout chatPanel = new LinearLayout(context);
		chatPanel.setOrientation(LinearLayout.VERTICAL);
		chatBody.addView(chatPanel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5f));

		peerTitle = new TextView(context);
		peerTitle.setTextColor(0xFF333333);
		peerTitle.setPadding(dp(10), dp(6), dp(10), dp(6));
		chatPanel.addView(peerTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		messageListView = new ListView(context);
		messageListView.setDivider(null);
		// The list always scrolls to the bottom when data changes, so the newest message stays in
		// view.
		messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, messages);
		messageListView.setAdapter(messageAdapter);
		chatPanel.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout inputBar = new LinearLayout(context);
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		inputBar.setGravity(Gravity.CENTER_VERTICAL);
		inputBar.setPadding(dp(6), dp(4), dp(6), dp(4));
		input = new EditText(context);
		input.setHint("说点什么...");
		input.setSingleLine();
		inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView send = new TextView(context);
		send.setText("发送");
		send.setTextColor(0xFF3BA4F0);
		send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		send.setPadding(dp(10), dp(6), dp(10), dp(6));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		inputBar.addView(send);
		chatPanel.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	protected void onStart() {
		super.onStart();
		TIMManager.getInstance().addMessageListener(messageListener);
	}

	@Override
	protected void onStop() {
		// The listener is removed before super.onStop, so no reload is triggered once the dialog
		// is no longer shown.
		TIMManager.getInstance().removeMessageListener(messageListener);
		super.onStop();
	}

	/** 读取所有私聊会话 */
	private void loadConversations() {
		// The list is rebuilt from scratch on every call. Null conversations and those that are
		// not one-to-one are skipped.
		users.clear();
		long count = TIMManager.getInstance().getConversationCount();
		for (long i = 0; i < count; i++) {
			TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
			if (conversation == null || conversation.getType() != TIMConversationType.C2C) {
				continue;
			}
			String peer = conversation.getPeer();
			UserInfo entity = new UserInfo();
			entity.setName(peer);
			entity.setIsGroupMsg(false);
			// The SDK's unread number is stored so the adapter can show it next to the peer.
			entity.setCount(conversation.getUnreadMessageNum());
			entity.setNick(UserInfoManagerNew.getInstance().getUsersName(peer));
			users.add(entity);
		}
		// With no conversations, the selection is cleared; this also makes sendText do nothing.
		if (users.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
			chatBody.setVisibility(View.GONE);
			selectedPeer = null;
			userAdapter.notifyDataSetChanged();
			return;
		}
		emptyText.setVisibility(View.GONE);
		chatBody.setVisibility(View.VISIBLE);
		// Keeps the previously selected peer if it is still present, and falls back to the first
		// row otherwise. If selectedPeer is null, equals never matches, so row 0 is chosen.
		int position = 0;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getName().equals(selectedPeer)) {
				position = i;
				break;
			}
		}
		// Every reload re-fetches the selected conversation, so an incoming message also refreshes
		// the open chat.
		selectUser(position);
	}

	private String nameOf(UserInfo user) {
		// Prefers the nickname and falls back to the peer id when the nickname is null or empty.
		return !TextUtils.isEmpty(user.getNick()) ? user.getNick() : user.getName();
	}

	/** 选中一个会话，显示它的消息 */
	private void selectUser(final int position) {
		// Out-of-range positions are ignored.
		if (position < 0 || position >= users.size()) {
			return;
		}
		final UserInfo user = users.get(position);
		selectedPeer = user.getName();
		userAdapter.setSelect(position);
		peerTitle.setText(nameOf(user));
		// The peer is captured so the asynchronous callback can detect that the selection changed
		// in the meantime.
		final String peer = selectedPeer;
		final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
		// Requests up to MSG_COUNT messages with no starting message given. Nothing changes on
		// error.
		conversation.getMessage(MSG_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(final List<TIMMessage> msgs) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Replies that belong to a conversation that is no longer selected are
						// dropped, so they cannot overwrite the current chat.
						if (!peer.equals(selectedPeer)) {
							return;
						}
						showMessages(nameOf(user), msgs);
						if (!msgs.isEmpty()) {
							// Index 0 is the newest message, because the list arrives newest
							// first, so this marks the conversation read up to it.
							conversation.setReadMessage(msgs.get(0));
						}
						// The local unread badge is reset, and the shared UserInfoManagerNew
						// instance is asked to update its unread state.
						user.setCount(0);
						userAdapter.notifyDataSetChanged();
						UserInfoManagerNew.getInstance().UpdateUnreadMessage();
					}
				});
			}
		});
	}

	/** 消息按新到旧给出，倒过来显示 */
	private void showMessages(String peerName, List<TIMMessage> msgs) {
		messages.clear();
		// Iterates backwards so the oldest message is listed first. For messages [c, b, a] (newest
		// first), the rows become a, b, c.
		for (int i = msgs.size() - 1; i >= 0; i--) {
			TIMMessage msg = msgs.get(i);
			// Deleted messages produce no row.
			if (msg.status() == TIMMessageStatus.HasDeleted) {
				continue;
			}
			StringBuilder content = new StringBuilder();
			for (int j = 0; j < msg.getElementCount(); ++j) {
				TIMElem elem = msg.getElement(j);
				if (elem == null) {
					continue;
				}
				// All elements of one message are joined into a single string. Text is shown
				// as-is; image, sound and any other type are shown as fixed placeholders.
				if (elem.getType() == TIMElemType.Text) {
					content.append(((TIMTextElem) elem).getText());
				} else if (elem.getType() == TIMElemType.Image) {
					content.append("[图片]");
				} else if (elem.getType() == TIMElemType.Sound) {
					content.append("[语音]");
				} else {
					content.append("[消息]");
				}
			}
			// Own messages are prefixed with "我", and the peer's messages with its display name.
			messages.add((msg.isSelf() ? "我" : peerName) + ": " + content);
		}
		messageAdapter.notifyDataSetChanged();
	}

	private void sendText() {
		final String peer = selectedPeer;
		String text = input.getText().toString().trim();
		// Nothing is sent when no conversation is selected or the trimmed input is empty.
		if (peer == null || TextUtils.isEmpty(text)) {
			return;
		}
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		// If adding the element fails (non-zero return), the method returns without any feedback.
		if (msg.addElement(elem) != 0) {
			return;
		}
		TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(final int code, final String desc) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure, the SDK code and description are shown and the input text is
						// kept.
						Toast.makeText(getContext(), "发送消息失败. code: " + code + " errmsg: " + desc,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(TIMMessage sent) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The conversation is looked up by peer id rather than the old position,
						// since a reload may have reordered users. If another peer was selected
						// meanwhile, only the input is cleared.
						input.setText("");
						if (peer.equals(selectedPeer)) {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i).getName().equals(peer)) {
									selectUser(i);
									break;
								}
							}
						}
					}
				});
			}
		});
	}
}
