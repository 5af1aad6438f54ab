/*
 * Shows a one-to-one chat with the peer named in the "userId" extra, using the Tencent TIM SDK.
 * onCreate registers a new-message listener, then either uses an existing IM login or runs
 * LoginImAsynTask, whose success callback opens the C2C conversation and loads messages.
 * loadMessages replaces the list with up to 100 recent messages in oldest-first order, marks them
 * read and scrolls to the end. Sending a message and receiving one from this peer both call it
 * again. If the IM login fails, the conversation stays null, so nothing can be loaded or sent.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 单聊 (IM): 与 userId 的文字和图片消息 (点图片看大图); 进入时标记已读, 收到对方新消息时刷新
 */
public class ChatNewActivity extends Activity implements LoginImAsynTask.ImLoginResult {

	/** 单聊 */
	public static final int CHATTYPE_C2C = 1;

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout;
	private ListView chat_listview;
	private EditText chat_edit;
	private Button chat_send;
	private PublicUtils pu;
	private String userId;
	/**
	 * Stays null until imLoginSuccess runs. loadMessages and sendText both return early while it
	 * is null.
	 */
	private TIMConversation conversation;
	/**
	 * Each load replaces this list with a new one and does not append to it.
	 */
	private List<TIMMessage> messages = new ArrayList<TIMMessage>();
	private ChatAdapter adapter;

	private TIMMessageListener msgListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			// Only messages in a C2C conversation with this peer trigger a reload, and a batch
			// triggers at most one reload because of the break.
			for (TIMMessage msg : msgs) {
				if (msg.getConversation().getType() == TIMConversationType.C2C
						&& msg.getConversation().getPeer().equals(userId)) {
					loadMessages();
					break;
				}
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);
		pu = new PublicUtils(this);
		userId = getIntent().getStringExtra("userId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		chat_send = (Button) findViewById(R.id.chat_send);
		title.setText(getIntent().getStringExtra("userName"));
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(getResources().getString(R.string.chat_set));
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat settings screen is passed the peer under the key "userID", with a
				// capital D, unlike the "userId" extra this screen reads.
				startActivity(new android.content.Intent(ChatNewActivity.this, ChatSetActivity.class).putExtra("userID", userId));
			}
		});
		adapter = new ChatAdapter();
		chat_listview.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chat_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(chat_edit.getText().toString().trim());
			}
		});
		TIMManager.getInstance().addMessageListener(msgListener);
		// When PublicUtils already records an IM login, the conversation opens at once without
		// showing the loading view.
		if (pu.getIsImLogin()) {
			imLoginSuccess();
		} else {
			jiazai_layout.setVisibility(View.VISIBLE);
			new LoginImAsynTask(this, this).execute();
		}
	}

	@Override
	public void imLoginSuccess() {
		// An empty peer id, or a peer id equal to the logged-in IM user, shows a toast and closes
		// the screen, so no self-chat conversation is opened.
		if (TextUtils.isEmpty(userId) || userId.equals(TIMManager.getInstance().getLoginUser())) {
			PublicUtils.makeToast(this, getResources().getString(R.string.canot_chatto_self));
			finish();
			return;
		}
		conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId);
		loadMessages();
	}

	@Override
	public void imLoginFail(int code, String desc) {
		jiazai_layout.setVisibility(View.GONE);
		PublicUtils.makeToast(this, getResources().getString(R.string.net_inAvailable));
	}

	/** 取最近的消息 (旧的在前), 并标记已读 */
	private void loadMessages() {
		if (conversation == null) {
			return;
		}
		// Asks for at most 100 messages. A null last message means the SDK starts from the newest.
		conversation.getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				jiazai_layout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				jiazai_layout.setVisibility(View.GONE);
				messages = new ArrayList<TIMMessage>(msgs);
				// Reversing the SDK's list gives oldest-first display order, and msgs.get(0), the
				// first item of the SDK's own order, is what setReadMessage is given.
				Collections.reverse(messages);
				if (!msgs.isEmpty()) {
					conversation.setReadMessage(msgs.get(0));
					UserInfoManagerNew.getInstance().UpdateUnreadMessage();
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the last row so the newest message is visible.
				chat_listview.setSelection(messages.size() - 1);
			}
		});
	}

	private void sendText(String text) {
		if (TextUtils.isEmpty(text) || conversation == null) {
			return;
		}
		// The limit counts encoded bytes, not characters. Android's default charset is UTF-8, so
		// 167 Chinese characters take 501 bytes and are rejected.
		if (text.getBytes().length > 500) {
			PublicUtils.makeToast(this, getResources().getString(R.string.input_chat_len));
			return;
		}
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		msg.addElement(elem);
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				PublicUtils.makeToast(ChatNewActivity.this, getResources().getString(R.string.send_message_wrong) + desc);
			}

			@Override
			public void onSuccess(TIMMessage msg) {
				// The input box is cleared only on success, so the text of a failed send stays for
				// another try.
				chat_edit.setText("");
				loadMessages();
			}
		});
	}

	/** 消息中的文字 */
	private static String textOf(TIMMessage msg) {
		// Joins the text of every text element in order and ignores other element types. A message
		// without text gives "".
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < msg.getElementCount(); i++) {
			if (msg.getElement(i).getType() == TIMElemType.Text) {
				text.append(((TIMTextElem) msg.getElement(i)).getText());
			}
		}
		return text.toString();
	}

	/** 消息中图片的本地文件, 没有图片为 null */
	private static String pictureOf(TIMMessage msg) {
		// Only the first image element's path is returned.
		for (int i = 0; i < msg.getElementCount(); i++) {
			if (msg.getElement(i).getType() == TIMElemType.Image) {
				return ((TIMImageElem) msg.getElement(i)).getPath();
			}
		}
		return null;
	}

	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated each time, so the click listener and visibility of each row
			// are always set fresh.
			convertView = LayoutInflater.from(ChatNewActivity.this).inflate(R.layout.item_chat_new, null);
			TextView chat_time_tx = (TextView) convertView.findViewById(R.id.chat_time_tx);
			LinearLayout chat_other_layout = (LinearLayout) convertView.findViewById(R.id.chat_other_layout);
			LinearLayout chat_my_layout = (LinearLayout) convertView.findViewById(R.id.chat_my_layout);
			TextView other_content_tx = (TextView) convertView.findViewById(R.id.other_content_tx);
			TextView my_content_tx = (TextView) convertView.findViewById(R.id.my_content_tx);
			ImageView other_content_img = (ImageView) convertView.findViewById(R.id.other_content_img);
			ImageView my_content_img = (ImageView) convertView.findViewById(R.id.my_content_img);
			TIMMessage msg = messages.get(position);
			// timestamp() is multiplied by 1000 before building a Date, so it is taken as seconds.
			// For example, 1000 becomes 1000000 ms. The time is formatted as month-day
			// hour:minute.
			chat_time_tx.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.timestamp() * 1000)));
			chat_my_layout.setVisibility(msg.isSelf() ? View.VISIBLE : View.GONE);
			chat_other_layout.setVisibility(msg.isSelf() ? View.GONE : View.VISIBLE);
			(msg.isSelf() ? my_content_tx : other_content_tx).setText(textOf(msg));
			final String picture = pictureOf(msg);
			ImageView content_img = msg.isSelf() ? my_content_img : other_content_img;
			content_img.setVisibility(picture == null ? View.GONE : View.VISIBLE);
			if (picture != null) {
				ImageLoader.getInstance().displayImage("file://" + picture, content_img);
				content_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new android.content.Intent(ChatNewActivity.this, ChatShowImageBigActivity.class).putExtra("filePath", picture));
					}
				});
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops TIM from calling loadMessages on a destroyed activity.
		TIMManager.getInstance().removeMessageListener(msgListener);
		super.onDestroy();
	}
}
