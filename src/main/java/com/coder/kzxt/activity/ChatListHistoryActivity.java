package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ChatHistoryAdapter;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.interfaces.ChatUserInfoInterface;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "NewApi"})
public class ChatListHistoryActivity extends Activity implements ChatUserInfoInterface, LoginImAsynTask.ImLoginResult{

	private static String TAG = ChatListHistoryActivity.class.getSimpleName();
	public static int RESULTCODE_ROLE = 2001;
	private ImageView leftImage;
	private TextView title; 
	private TextView rightText;
	private ChatHistoryAdapter adapter;
	private List<UserInfo> entitys;
	private ListView recentList;
	private LinearLayout jiazai_layout,no_info_layout;
	private PublicUtils pu;
	private static long conversation_num = 0;
	private int unReadNum;
	private Boolean HasUnReadMessage;
	private int listCount = 4;
	List<TIMConversation> conversations;
	private MyBroadcastReceiver  myBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list);
		pu = new PublicUtils(this);
		initView();
		initData();
		initListenner();
	}
	
	/**
	 *  初始化控件
	 */
	private void initView(){
		leftImage=(ImageView) findViewById(R.id.leftImage);
		title=(TextView) findViewById(R.id.title);
		rightText=(TextView) findViewById(R.id.rightText);
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		recentList=(ListView) findViewById(R.id.listView);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		title.setText(getResources().getString(R.string.chat));
	}

	/**
	 *  初始化数据
	 */
	private void initData(){
		unReadNum = 0;
		conversations = new ArrayList<TIMConversation>();
		entitys = new ArrayList<UserInfo>();
		adapter = new ChatHistoryAdapter(this, entitys);
		recentList.setAdapter(adapter);
		recentList.setVisibility(View.GONE);
		jiazai_layout.setVisibility(View.VISIBLE);
		//收到新消息时刷新列表的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.coder.C.activity.refreshchatlist");
		myBroadcast=new MyBroadcastReceiver();
		registerReceiver(myBroadcast, intentFilter);
	}
	
	/**
	 *  监听器
	 */
	private void initListenner(){
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HasUnReadMessage){
					setResult(RESULTCODE_ROLE);
				}
				finish();
			}
		});
		//条目点击事件
		recentList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo entity = (UserInfo) adapter.getItem(position);
				Intent intent = new Intent(ChatListHistoryActivity.this,
						ChatNewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (!entity.getIsGroupMsg()) {
					intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
					intent.putExtra("userName", entity.getNick());
					intent.putExtra("userId", entity.getName());
				}
				intent.putExtra("itemPos", position);
				startActivityForResult(intent, 1);
				unReadNum -= entity.getMessage().getConversation().getUnreadMessageNum();
				updateTitle();
			}
		});
		//设置长按事件触发器
		recentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo entity = (UserInfo) adapter.getItem(position);
				final CustomNewDialog customDialog = new CustomNewDialog(ChatListHistoryActivity.this);
				customDialog.setMessage(getResources().getString(R.string.dele_cha));
				customDialog.setRightClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean result = TIMManager.getInstance().deleteConversation(entity.getMessage().getConversation().getType(),entity.getMessage().getConversation().getPeer());
						Log.d(TAG, "delete result:"+result);
						if(result)
							loadRecentContent();
						customDialog.cancel();
					}
				});
				customDialog.show();
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		HasUnReadMessage = false;
		if(pu.getIsImLogin()){//如果已经登录
			title.setText(getResources().getString(R.string.chat));
			unReadNum = 0;
			loadRecentContent();
		}else{
			new LoginImAsynTask(this,this).execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcast!=null)
			unregisterReceiver(myBroadcast);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(HasUnReadMessage){
				setResult(RESULTCODE_ROLE);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void imLoginSuccess() {
		title.setText(getResources().getString(R.string.chat));
		unReadNum = 0;
		loadRecentContent();
	}

	@Override
	public void imLoginFail(int code, String desc) {
		PublicUtils.makeToast(this, "登录失败: " + desc+",请重新进入");
		finish();
	}
	
	/**
	 *  加载近期联系人展示
	 */
	public void loadRecentContent() {

		conversation_num = TIMManager.getInstance().getConversationCount();
		
		Log.d(TAG, "loadRecentContent begin:"+conversation_num);
		if(conversation_num == 0){
			refreshList();
		}
		conversations.clear();
		for (long i = 0; i < conversation_num; ++i) {
			TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
			
			if(conversation.getType() == TIMConversationType.C2C )
				conversations.add(conversation);
			
			if (conversation.getUnreadMessageNum() != 0 && conversation.getType() == TIMConversationType.C2C) {
				HasUnReadMessage = true;
				unReadNum += conversation.getUnreadMessageNum();
				updateTitle();
			}
		}
		
		entitys.clear();
		if(conversations.size()==0)
			refreshList();
		else{
			for(int i=0;i<conversations.size();i++){
				final TIMConversation conversation = conversations.get(i);
				conversation.getMessage(listCount, null, new TIMValueCallBack<List<TIMMessage>>() {
		            @Override
		            public void onError(int code, String desc) {
		                Log.e(TAG, "get msgs failed");
		                refreshList();
		            }
		            @Override
		            public void onSuccess(List<TIMMessage> msgs) {
						Log.d(TAG, "size :"+msgs.size()+" peer :"+ conversation.getPeer());
		            	if(msgs.size()>=1){
		            		TIMMessage msg0 = null;
		            		for(int i=0;i<msgs.size();i++){
		            			msg0 = msgs.get(i);
		            			if(msg0.status() != TIMMessageStatus.HasDeleted) break;
		            			if(msgs.size()==i+1 && msg0.status() == TIMMessageStatus.HasDeleted){
		            				break;
		            			}
		            		}
							ProcessC2CMsg(msg0);
		            	}
		            }
				});
			}
		}
	}
	
	/**
	 * 处理系统发送过来的最近联系人信息
	 */
	public void ProcessNewMsg(TIMMessage msg) {
		if (msg.status() == TIMMessageStatus.HasDeleted)
			return;
		if (msg.getConversation().getType() == TIMConversationType.C2C){
			HasUnReadMessage = true;
			ProcessC2CMsg(msg);
		}
	}
	
	/**
	 *  处理私聊信息
	 * @param msg
	 */
	private void ProcessC2CMsg(TIMMessage msg) {
		if (msg == null) {
			return;
		}
		final TIMMessage tmpMsg = msg;
		TIMConversation conversation = msg.getConversation();
		String strUserName = conversation.getPeer();

		UserInfoManagerNew.getInstance().setChatUserInfoInterface(this);
		UserInfoManagerNew.getInstance().UpdateUsersList(strUserName);

		UserInfo entity = new UserInfo();
		entity.setMessage(tmpMsg);
		entity.setName(strUserName);
		entity.setIsGroupMsg(false);
		entity.setCount(conversation.getUnreadMessageNum());

		entity.setNick(UserInfoManagerNew.getInstance().getUsersName(strUserName));

		Log.d(TAG, "c2c msg:" + strUserName + "|unreadNum:"
				+ conversation.getUnreadMessageNum() + "|entitys size:" + entitys.size());
		int i = 0;
		while(i < entitys.size()){
			if (!entitys.get(i).getName().equals(strUserName)) {
				++i;
				continue;
			}
			if (entitys.get(i).getMessage().timestamp() >= tmpMsg.timestamp()) {
				return;
			}
			unReadNum -= entitys.get(i).getCount();
			unReadNum += entity.getCount();
			updateTitle();
			entitys.remove(i);
			break;
		}
		//按时间插入到列表中
		addListItem(entity);
		refreshList();
	}

	private void addListItem(UserInfo entity){
		for(int i=0;i<entitys.size();++i){
			if(entity.getMessage().timestamp()>entitys.get(i).getMessage().timestamp()){
				entitys.add(i,entity);
				return;
			}
		}
		entitys.add(entity);
	}
	private void updateTitle(){
		if (unReadNum > 0) {
			title.setText(getResources().getString(R.string.chat) + "( " + unReadNum + " )");
		}else {
			unReadNum = 0;
			title.setText(getResources().getString(R.string.chat));
		}
	}
	
	/**
	 * 刷新聊天列表
	 */
	public void refreshList() {
		recentList.setVisibility(View.VISIBLE);
		jiazai_layout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		if(adapter.getCount()==0 ){
			no_info_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getDataResourcesSuccess(String userId, String nickName) {
		Log.d(TAG, "getDataResourcesSuccess");
		for(int i=0;i<entitys.size();i++){
			Log.d(TAG, "userId = " + userId + ";  nickName =  " + nickName);
			if(entitys.get(i).getName().equals(userId)){
				entitys.get(i).setNick(nickName);
			}
		}
		
		refreshList();
	}
	
	/**
	 *  收到新消息时刷新列表的广播
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&intent.getAction().equals("com.coder.C.activity.refreshchatlist")){
				if(adapter!=null)
					ProcessNewMsg(Constants.TIMMessage);
			}
		}
	}
}
