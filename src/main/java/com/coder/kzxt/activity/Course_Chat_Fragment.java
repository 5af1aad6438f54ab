package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CourseChatListAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.entity.ChatRoomBean;
import com.coder.kzxt.entity.ChatRoomResult;
import com.coder.kzxt.im.EmViewPagerAdapter;
import com.coder.kzxt.im.EmojiAdapter;
import com.coder.kzxt.im.EmojiUtil;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.interfaces.ChatUnReadNumInterface;
import com.coder.kzxt.interfaces.ChatUserInfoInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.VideoChatHistoryDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天相关
 * 
 */

public class Course_Chat_Fragment extends BaseFragment implements ChatUserInfoInterface {

	String TAG = "IM";

	private ListView mLVChatItems; // 聊天内容列表
	private ImageButton mImgBtnEmoji; // 表情按钮
	private EditText mETMsgInput; // 文本输入框
	private Button mBtnSendMsg; // 发送按钮
	private LinearLayout mLLemojis; // 表情布局器
	private LinearLayout ll_media ; // 多媒体布局器
	private View v;
	private int current = 0; // 当前表情页

	private List<EmojiAdapter> emojiAdapters;
	private ViewPager vpEmoji;
	private List<List<String>> emojis;
	private PublicUtils pu;
	private List<ChatEntity> listChatEntity;
	private List<ChatEntity> temListChatEntity;
	private CourseChatListAdapter courseImListAdapter;

	private ArrayList<View> pageViews;// 表情分页页面集合

	private boolean mIsLoading = false; // 是否正在加载
	private boolean mBMore = true; // 是否还有更多
	private final int MAX_PAGE_NUM = 40;
	private int mLoadMsgNum = MAX_PAGE_NUM; // 每次加载消息条数
	private boolean mBNerverLoadMore = true;
	private String courseId;

	private Handler handler;

	private Button messageBtn;
	private Button messageCount;

	private ImageButton btn_media_pls;
	private LinearLayout chatRoomClose;
	private LinearLayout bar_bottom;
	private LinearLayout load_fail_layout;
	private LinearLayout load_fail_view;
	private Button load_fail_button;
	private ProgressBar progress;

	private String iscenter = "";

	private final Handler handlerTime = new Handler();
	private final int time = 60000;
	private boolean isDestroyed = false;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			StartHeartBeatAsyncTask();
		}
	};

	private void StartHeartBeatAsyncTask() {
		new chatRoomHeartBeatAsyncTask().executeOnExecutor(Constants.exec);
	}

	private final Handler handlerNewMessage = new Handler();
	private final int timeNewMessage = 10000;
	Runnable runnableNewMessage = new Runnable() {
		@Override
		public void run() {
			hasNewMessage.setVisibility(View.GONE);
		}
	};

	private void setUnReadMessage() {
		chatUnReadNumInterface = new ChatUnReadNumInterface() {

			@Override
			public void getUnReadNum(int num) {
				if(!TextUtils.isEmpty(pu.getIsLogin())){
					if(num!=0){
						LogWriter.d("unReadMessage count " + num);
						if(num>99){
							messageCount.setText("99+");
						}else{
							messageCount.setText("" + num);
						}
						setUnReadMessageLayoutVisibility();
					}
				}

			}
		};
		UserInfoManagerNew.getInstance().setChatUnReadNumInterface(
				chatUnReadNumInterface);
	}

	private void setUnReadMessageLayoutGone(){
				messageCount.setVisibility(View.GONE);
				unReadMessage.setVisibility(View.GONE);
				hasNewMessage.setVisibility(View.GONE);
	}

	private void setUnReadMessageLayoutVisibility(){
				messageCount.setVisibility(View.VISIBLE);
				unReadMessage.setVisibility(View.VISIBLE);
				hasNewMessage.setVisibility(View.VISIBLE);

				handlerNewMessage.postDelayed(runnableNewMessage, timeNewMessage);
	}


	private boolean isPrepared;
	/**
	 * 标识已经完成了一次 加载数据的操作 ，如果已经加载,下次将不再加载
	 */
	private boolean mHasLoadedOnce;

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pu = new PublicUtils(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_course_im, container, false);
			mLVChatItems = (ListView) v.findViewById(R.id.lv_msg_items);
			mImgBtnEmoji = (ImageButton) v.findViewById(R.id.btn_emoji);
			mETMsgInput = (EditText) v.findViewById(R.id.et_msg_input);
			mBtnSendMsg = (Button) v.findViewById(R.id.btn_send_msg);
			mLLemojis = (LinearLayout) v.findViewById(R.id.ll_emojis);
			ll_media = (LinearLayout) v.findViewById(R.id.ll_media);
			unReadMessage = (TextView)v.findViewById(R.id.unReadMessage);
			messageBtn = (Button) v.findViewById(R.id.messageBtn);
			messageCount = (Button) v.findViewById(R.id.messageCount);
			btn_media_pls = (ImageButton)v.findViewById(R.id.btn_media_pls);
			progress = (ProgressBar)v.findViewById(R.id.progress);
			chatRoomClose = (LinearLayout)v.findViewById(R.id.chatRoomClose);
			chatRoomCloseTextView = (TextView) v.findViewById(R.id.chatRoomCloseTextView);
			bar_bottom = (LinearLayout)v.findViewById(R.id.bar_bottom);
			bottomHasNewMessage = (TextView) v.findViewById(R.id.bottomHasNewMessage);
			hasNewMessage = (ImageView)v.findViewById(R.id.hasNewMessage);
			load_fail_view = (LinearLayout)v.findViewById(R.id.load_fail_view);

			inputKeyBoard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			listChatEntity = new ArrayList<ChatEntity>();
			temListChatEntity = new ArrayList<ChatEntity>();

			courseImListAdapter = new CourseChatListAdapter(getActivity(), listChatEntity, 0);

			mLVChatItems.setAdapter(courseImListAdapter);

			if (mLVChatItems.getCount() > 1) {
				mLVChatItems.setSelection(mLVChatItems.getCount() - 1);
			}

			InitViewPager();
		}
		if(chatRoomStatus == 0){
			Log.d(TAG, "chatRoomStatus   close ");
			ChatRoomClose();
		}else{
			Log.d(TAG, "GetChatTokentAsyncTask   start");
			ChatRoomOpen();
		}
		
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		InitClick();

		return v;
	}

	private InputMethodManager inputKeyBoard; // 控制键盘显示与隐藏

	private TextView bottomHasNewMessage;
	private ImageView hasNewMessage;
	
	private void hideMsgIputKeyboard() {
		// 软键盘状态不是隐藏且有焦点时才收起键盘
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				inputKeyBoard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private TextView unReadMessage;
	private ChatUnReadNumInterface chatUnReadNumInterface;

	private void InitClick() {
		// 点击表情按钮
		mImgBtnEmoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMsgIputKeyboard();
				if (vpEmoji.getVisibility() == View.GONE) {
					setEmoLyVisible();
				} else {
					setEmoLyGone();
				}
			}
		});

		btn_media_pls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMsgIputKeyboard();


				if (ll_media.getVisibility() == View.GONE) {
					LogWriter.d("setMediaVisible");
					setMediaVisible();
				} else {
					LogWriter.d("setMediaGone");
					setMediaGone();
				}

			}
		});

		// 点击输入框
		mETMsgInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoLyGone();
				setMediaGone();
			}
		});

		// 发送文字消息
		mBtnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoLyGone();
				setMediaGone();
				String msg = mETMsgInput.getText().toString().trim().replace("\n", "");
				sendText(msg);
			}
		});

		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMediaGone();
				setUnReadMessageLayoutGone();
				showChatHistoryDialog();
			}
		});

		mLVChatItems.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMsgIputKeyboard();
				mETMsgInput.setVisibility(View.VISIBLE);
				return false;
			}
		});


		bottomHasNewMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomHasNewMessage.setVisibility(View.GONE);
				GetMessage(0);
			}
		});

		hasNewMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUnReadMessageLayoutGone();
				showChatHistoryDialog();
			}
		});

		// 滚动监听
		mLVChatItems.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() == 0 && !mIsLoading && mBMore) {
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private VideoChatHistoryDialog videoChatHistoryDialog;

	public void showChatHistoryDialog() {
		if (videoChatHistoryDialog != null && videoChatHistoryDialog.isShowing()) {
			videoChatHistoryDialog.cancel();
		}
		videoChatHistoryDialog = new VideoChatHistoryDialog(getActivity());
		videoChatHistoryDialog.show();
	}

	/**
	 * 显示表情布局
	 */
	private void setEmoLyVisible() {
		mETMsgInput.setVisibility(View.VISIBLE);
		mBtnSendMsg.setVisibility(View.VISIBLE);
		mLLemojis.setVisibility(View.VISIBLE);
		vpEmoji.setVisibility(View.VISIBLE);
		ll_media.setVisibility(View.GONE);

		if(videoViewPlayingActivity != null){
			videoViewPlayingActivity.setActionMenuGone();
		}
	}

	/**
	 * 隐藏表情布局
	 */
	private void setEmoLyGone() {
		mETMsgInput.setVisibility(View.VISIBLE);
		mBtnSendMsg.setVisibility(View.VISIBLE);
		mLLemojis.setVisibility(View.GONE);
		vpEmoji.setVisibility(View.GONE);
		ll_media.setVisibility(View.GONE);

		if(videoViewPlayingActivity != null){
			videoViewPlayingActivity.setActionMenuVisibility();
		}
	}

	/**
	 * 显示多媒体布局
	 */
	private void setMediaVisible() {
		mETMsgInput.setVisibility(View.VISIBLE);
		mBtnSendMsg.setVisibility(View.VISIBLE);
		mLLemojis.setVisibility(View.VISIBLE);
		vpEmoji.setVisibility(View.GONE);
		ll_media.setVisibility(View.VISIBLE);

		if(videoViewPlayingActivity != null){
			videoViewPlayingActivity.setActionMenuGone();
		}
	}

	/**
	 * 隐藏多媒体布局
	 */
	private void setMediaGone() {
		mETMsgInput.setVisibility(View.VISIBLE);
		mBtnSendMsg.setVisibility(View.VISIBLE);
		mLLemojis.setVisibility(View.GONE);
		vpEmoji.setVisibility(View.GONE);
		ll_media.setVisibility(View.GONE);

		if(videoViewPlayingActivity != null){
			videoViewPlayingActivity.setActionMenuVisibility();
		}
	}

	/**
	 * 获取历史消息
	 * @param resType 0表示重新加载全部消息，1表示只追加最新一条消息
	 */
	private void GetMessage(final int resType) {
		if (conversation != null) {
			if (TextUtils.isEmpty(conversation.getPeer())) {
				conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomBean.getChatRoomId());
			}
			Log.d(TAG, "conversation  peer : " + conversation.getPeer());

			conversation.getMessage(mLoadMsgNum, null, new TIMValueCallBack<List<TIMMessage>>() {
				public void onError(int code, String desc) {// 获取消息失败
					Log.d(TAG, "code : " + code + "; desc :" + desc);
					mIsLoading = false;
					loadIngSuccess();
				}

				public void onSuccess(final List<TIMMessage> msgs) {// 获取消息成功
					Log.d(TAG, "onSuccess  size : " + msgs.size());
					final List<TIMMessage> tmpMsgs = msgs;
					if (msgs.size() > 0) {
						conversation.setReadMessage(msgs.get(0));
					}

					if (!mBNerverLoadMore && msgs.size() < mLoadMsgNum) {
						mBMore = false;
					}

					if (resType == 0) {
						Log.d(TAG, "TimeMillis start :" + System.currentTimeMillis());
						temListChatEntity.clear();
						listChatEntity.clear();
						for (int i = 0; i < tmpMsgs.size(); ++i) {
							Log.d(TAG, "getmessage  size = " + tmpMsgs.size());
							TIMMessage msg = tmpMsgs.get(i);
							for (int j = 0; j < msg.getElementCount(); ++j) {
								if (msg.getElement(j) != null && msg.status() != TIMMessageStatus.HasDeleted) {

									UserInfoManagerNew.getInstance().setChatUserInfoInterface(
											Course_Chat_Fragment.this);
									UserInfoManagerNew.getInstance().UpdateUsersList(msg.getSender());

									ChatEntity entity = new ChatEntity();
									entity.setMessage(msg);
									entity.setElem(msg.getElement(j));
									entity.setIsSelf(msg.isSelf());
									entity.setTime(msg.timestamp());
									entity.setType(msg.getConversation().getType());
									entity.setSenderId(msg.getSender());
									entity.setStatus(msg.status());
									entity.setSenderName(UserInfoManagerNew.getInstance().getUsersName(msg.getSender()));

									if(entity.getStatus() == TIMMessageStatus.SendSucc){
										temListChatEntity.add(entity);
									}
								}
							}
						}
						Collections.reverse(temListChatEntity);
						listChatEntity.addAll(temListChatEntity);
					} else {
						final TIMMessage msg = tmpMsgs.get(0);

						for (int j = 0; j < msg.getElementCount(); ++j) {
							if (msg.getElement(j) != null && msg.status() != TIMMessageStatus.HasDeleted) {

								UserInfoManagerNew.getInstance().setChatUserInfoInterface(
										Course_Chat_Fragment.this);
								UserInfoManagerNew.getInstance().UpdateUsersList(msg.getSender());

								ChatEntity entity = new ChatEntity();
								entity.setMessage(msg);
								entity.setElem(msg.getElement(j));
								entity.setIsSelf(msg.isSelf());
								entity.setTime(msg.timestamp());
								entity.setType(msg.getConversation().getType());
								entity.setSenderId(msg.getSender());
								entity.setStatus(msg.status());
								entity.setSenderName(UserInfoManagerNew.getInstance().getUsersName(msg.getSender()));

								if(entity.getStatus() == TIMMessageStatus.SendSucc){
									List<ChatEntity> list = new ArrayList<ChatEntity>();
									list.add(entity);
									listChatEntity.addAll(list);
								}

							}
						}

					}

					courseImListAdapter.notifyDataSetChanged();
					mLVChatItems.setVisibility(View.VISIBLE);

					if (mLVChatItems.getCount() > 1) {
						if (mIsLoading) {
							mLVChatItems.setSelection(0);
						} else {
							mLVChatItems.setSelection(mLVChatItems.getCount() - 1);
						}
					}

					mIsLoading = false;
					loadIngSuccess();

					if (resType==0&&handler!=null){
						handler.sendEmptyMessage(16);
					}							
				}
			});
		}
	}

	private String userName = "";

	private String getUserName(final String useId) {
		if (TextUtils.isEmpty(useId)) {
			return userName;
		} else if (Constants.Chat_Users_Hash_Map.containsKey(useId)) {
			Log.d(TAG, "TimeMillis " + "未请求服务器");
			return Constants.Chat_Users_Hash_Map.get(useId);
		} else {
			Log.d(TAG, "TimeMillis " + "请求服务器");
			List<String> users = new ArrayList<String>();
			users.add(useId);
			TIMFriendshipManager.getInstance().getFriendsProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {

				@Override
				public void onError(int code, String desc) {
					Log.v(TAG, "getFriendsProfile failed: " + code + " desc");
				}

				@Override
				public void onSuccess(List<TIMUserProfile> result) {
					for (TIMUserProfile res : result) {
						userName = res.getNickName();
						Constants.Chat_Users_Hash_Map.put(useId, userName);
						courseImListAdapter.notifyDataSetChanged();
						Log.v(TAG, "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName()
								+ " remark: " + res.getRemark());
					}
				}
			});

			return userName;
		}
	}

	private TIMMessageListener msgListener = new TIMMessageListener() {// 消息监听器
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {// 收到新消息
			LogWriter.d("CourseChatFragment onNewMessages msgListener");

			for (TIMMessage msg : msgs) {
				if(msg.getConversation().getType() == TIMConversationType.C2C){
					LogWriter.d("setUnReadMessageLayoutVisibility onNewMessages ");

					if (videoChatHistoryDialog != null && videoChatHistoryDialog.isShowing()) {
						LogWriter.d("setUnReadMessageLayoutGone onNewMessages ");
						setUnReadMessageLayoutGone();
					}else {
						setUnReadMessageLayoutVisibility();
					}

					UserInfoManagerNew.getInstance().UpdateUnreadMessage();
				}
				if(chatRoomBean.getChatRoomId().equals(msg.getConversation().getPeer())) {
					GetMessage(1);
					break;
				}
			}
			return false;
		}
	};

	private void SetMessageListener() {
		if (isDestroyed) {
			return;
		}
		TIMManager.getInstance().removeMessageListener(msgListener);
		TIMManager.getInstance().addMessageListener(msgListener);
	}

	/**
	 * 发送文字消息
	 *
	 * @param str
	 *            消息内容
	 */
	private void sendText(String str) {
		// 发送 文本消息
		if (str.length() == 0) {
			return;
		} else {
			try {
				byte[] byte_num = str.getBytes("utf8");
				if (byte_num.length > 500) {
					PublicUtils.makeToast(getActivity(), getResources().getString(R.string.input_chat_len));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();

		elem.setText(str);
		// 将 文本内容添加到消息实体
		int iRet = msg.addElement(elem);
		if (iRet != 0) {
			Log.d(TAG, "add element error:" + iRet);
		} else {
			sendMsgContent(msg);
		}
	}

	private void sendMsgContent(TIMMessage msg) {
		Log.d(TAG, "ready send  msg");
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
			return;
		}
		if (chatRoomBean == null) {
			PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
			return;
		}
		if (TextUtils.isEmpty(conversation.getPeer())) {
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, chatRoomBean.getChatRoomId());
		}
		Log.d(TAG, "conversation  peer : " + conversation.getPeer());
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调
					@Override
					public void onError(int code, String desc) {// 发送消息失败
						if (code == 10017) {
							PublicUtils.makeToast(getActivity(), getResources().getString(R.string.shut_up));
						} else {
							PublicUtils.makeToast(getActivity(), "发送消息失败. code: " + code + " errmsg: " + desc);
						}
					}

					@Override
					public void onSuccess(TIMMessage msg) {// 发送消息成功
						Log.e(TAG, "Send text Msg ok");
						mETMsgInput.setText("");
						hideMsgIputKeyboard();
						GetMessage(1);
						if (handler!=null) {
							handler.sendEmptyMessage(15);
						}
					}
				});
	}

	/**
	 * 初始化表情布局的分页
	 */
	private void InitViewPager() {
		EmojiUtil.getInstace().initData();
		emojis = EmojiUtil.getInstace().mEmojiPageList;
		vpEmoji = (ViewPager) v.findViewById(R.id.vPagerEmoji);
		// 生成分页页面
		pageViews = new ArrayList<View>();
		View nullView = new View(this.getActivity());
		nullView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView);

		emojiAdapters = new ArrayList<EmojiAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this.getActivity());
			EmojiAdapter adapter = new EmojiAdapter(this.getActivity(), emojis.get(i));
			view.setAdapter(adapter);
			emojiAdapters.add(adapter);

			// 点击事件
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String strEmoji = (String) emojiAdapters.get(current).getItem(position);

					if (strEmoji.equals("EMOJI_DELETE_NAME")) { // 删除键
						// 输入框有文字时 删除逻辑
						if (!TextUtils.isEmpty(mETMsgInput.getText())) {
							int selection = mETMsgInput.getSelectionStart();
							String strInputText = mETMsgInput.getText().toString();
							if (selection > 0) {
								String strText = strInputText.substring(selection - 1);
								if ("]".equals(strText)) {
									int start = strInputText.lastIndexOf("[", selection - 1);
									if (start < 0) {
										start = selection - 1;
									}
									int end = selection;
									mETMsgInput.getText().delete(start, end);
								} else {
									mETMsgInput.getText().delete(selection - 1, selection);
								}
							}
						}
					} else {
						SpannableString spannableString = EmojiUtil.getInstace().addEmoji(getActivity(), strEmoji);
						if (spannableString != null) {
							mETMsgInput.append(spannableString);
						}
					}
				}
			});

			view.setBackgroundColor(Color.TRANSPARENT);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setNumColumns(7);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		// 加入空白view后，会有一页空的界面
		View nullView2 = new View(this.getActivity());
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

		vpEmoji.setAdapter(new EmViewPagerAdapter(pageViews));
		vpEmoji.setCurrentItem(1);

		// 页面切换处理
		vpEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position - 1;
				// 判断是否是第一屏或者最后一屏
				// 第0页 和最后一页不过渡
				if (position == pageViews.size() - 1 || position == 0) {
					if (position == 0) {
						vpEmoji.setCurrentItem(position + 1);
					} else {
						vpEmoji.setCurrentItem(position - 1);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private ChatRoomBean chatRoomBean;
	private TIMConversation conversation;

	private String liveId;
	private VideoLiveActivity videoLiveActivity;
	private VideoViewPlayingActivity videoViewPlayingActivity;

	private int chatRoomStatus;
	private TextView chatRoomCloseTextView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle args = getArguments();
		courseId = args != null ? args.getString("treeid") : "";
		liveId = args != null ? args.getString("liveId") : "";

		if(args != null && args.getString("publicCourse") != null){
			iscenter = args.getString("publicCourse");
		}

		chatRoomStatus = args != null ? args.getInt("chatRoomStatus") : 0;

		if(TextUtils.isEmpty(liveId)){
			videoViewPlayingActivity = (VideoViewPlayingActivity)activity;
		}else {
			videoLiveActivity = (VideoLiveActivity)activity;
			handler = videoLiveActivity.getHandler();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		StatService.onPause(this); 
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this); 
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		isDestroyed = true;
		TIMManager.getInstance().removeMessageListener(msgListener);
		if(handlerTime != null){
			handlerTime.removeCallbacks(runnable);
		}
	}

	public void setChatRoomStatus(int chatRoomStatus){
		this.chatRoomStatus = chatRoomStatus;
		LogWriter.d("chatRoomStatus" + chatRoomStatus);
		if(chatRoomStatus == 0){
			ChatRoomClose();
		}else {
			ChatRoomOpen();
		}
	}

	private void ChatRoomClose(){
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			load_fail_view.setVisibility(View.VISIBLE);
		}else {
			chatRoomClose.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(pu.getIsLogin())){
				chatRoomCloseTextView.setText(R.string.chat_room_close_login);
			}else {
				chatRoomCloseTextView.setText(R.string.chat_room_close);
			}
		}
		mETMsgInput.setEnabled(false);
	}

	private void ChatRoomOpen(){
		mETMsgInput.setEnabled(true);
		chatRoomClose.setVisibility(View.GONE);
		load_fail_view.setVisibility(View.GONE);
		new GetChatTokentAsyncTask().executeOnExecutor(Constants.exec);

		isPrepared = true;
		loadIngView();
		setUnReadMessage();
		UserInfoManagerNew.getInstance().UpdateUnreadMessage();
	}

	private void loadIngView(){
		progress.setVisibility(View.VISIBLE);
		mETMsgInput.setEnabled(false);
	}

	private void loadIngSuccess(){
		progress.setVisibility(View.GONE);
		mETMsgInput.setEnabled(true);
	}

	/**
	 * Chat Room Load
	 */
	private class GetChatTokentAsyncTask extends AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);

			String jsonStrDes = new CCM_File_down_up().getChatRoomAction("http://chat.example/Mobile/Index/getChatRoomAction?", pu.getImeiNum(), pu.getUid() + "",
					pu.getOauth_token(), pu.getOauth_token_secret(), courseId, liveId,iscenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);

			if (beanResult.getCode() == 1000) {
				ChatRoomResult resultBean = (ChatRoomResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), ChatRoomResult.class);
				chatRoomBean = resultBean.getData();
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "getChatRoomId : " + chatRoomBean.getChatRoomId());
				conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group,  chatRoomBean.getChatRoomId());
				TIMUser user = new TIMUser();
				user.setIdentifier(chatRoomBean.getIdentifier());
				user.setAccountType(String.valueOf(Constants.ACCOUNT_TYPE));
				user.setAppIdAt3rd(String.valueOf(Constants.SDK_APPID));

				Log.d(TAG, "IM login  ");
				TIMManager.getInstance().login(
						Constants.SDK_APPID,
						user,
						chatRoomBean.getUserSig(),
						new TIMCallBack() {
							@Override
							public void onSuccess() {// 登录成功
								Log.d(TAG, "IM login success");
								SetMessageListener();
								GetMessage(0);
							}

							@Override
							public void onError(int code, String desc) {// 登录失败
								Log.d(TAG, "IM login fail " + code + ";" + desc);
								loadIngSuccess();
							}
						});

				StartHeartBeatAsyncTask();
			} else {
				loadIngSuccess();
				ChatRoomClose();
			}
		}
	}

	/**
	 * 心跳
	 *
	 */
	private class chatRoomHeartBeatAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);

			Log.v(TAG, "time : " + System.currentTimeMillis());
			new CCM_File_down_up().read_Json_NoThread(
					"https://chat.example/Mobile/Index/chatRoomHeartBeatAction?&mid="
							+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
							+ "&oauth_token_secret=" + pu.getOauth_token_secret()
							+ "&chatRoomId=" + chatRoomBean.getChatRoomId()
							+ "&identifier=" + chatRoomBean.getIdentifier());

			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isDestroyed) {
				handlerTime.removeCallbacks(runnable);
				handlerTime.postDelayed(runnable, time);
			}
		}
	}

	@Override
	public void getDataResourcesSuccess(String userId, String nickName) {
		Log.d(TAG, "getDataResourcesSuccess");
		for (int i = 0; i < listChatEntity.size(); i++) {
			Log.d(TAG, "userId = " + userId + ";  nickName =  " + nickName);
			if(listChatEntity.get(i).getSenderId().equals(userId)){
				listChatEntity.get(i).setSenderName(nickName);
			}
		}

		courseImListAdapter.notifyDataSetChanged();
	}

	public void refMess(){
		GetMessage(1);
	}

	public void memberMsg(String name,String stu){
		if(!TextUtils.isEmpty(name)){
			if (stu.equals("Join")) {
				ChatEntity entity = new ChatEntity();
				entity.setMsgType(1);
				entity.setMemberMsg(name + "进入了房间");
				List<ChatEntity> list = new ArrayList<ChatEntity>();
				list.add(entity);
				listChatEntity.addAll(list);
			}else {
				ChatEntity entity = new ChatEntity();
				entity.setMsgType(1);
				entity.setMemberMsg(name + "退出了房间");
				List<ChatEntity> list = new ArrayList<ChatEntity>();
				list.add(entity);
				listChatEntity.addAll(list);
			}
			courseImListAdapter.notifyDataSetChanged();
			if (mIsLoading) {
				mLVChatItems.setSelection(0);
			} else {
				mLVChatItems.setSelection(mLVChatItems.getCount() - 1);
			}
		}
	}

	public void setBottomVisibility(int status){
		if(bar_bottom != null) {
			bar_bottom.setVisibility(status);
		}
	}
}
