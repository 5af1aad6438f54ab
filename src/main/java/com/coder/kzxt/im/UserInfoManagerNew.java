/*
 * Single shared store of chat state for the logged-in IM account. LoginImAsynTask calls
 * setLoginUser, refills blackList and then triggers UpdateUnreadMessage. UpdateUsersList fetches
 * nicknames into usersList one account at a time, the requesting set prevents duplicate requests,
 * and getUsersName reads the results back. Results reach the screens through one unread-count
 * listener and one nickname listener; each setter call replaces the previous listener. The getters
 * return the live collections, so callers edit the shared copies.
 */
package com.coder.kzxt.im;

import android.text.TextUtils;
import android.util.Log;

import com.coder.kzxt.interfaces.ChatUnReadNumInterface;
import com.coder.kzxt.interfaces.ChatUserInfoInterface;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天用户信息管理（单例）：缓存聊天对象的昵称，维护黑名单 / 联系人，
 * 统计私聊未读消息数并通知界面。
 */
public class UserInfoManagerNew {

	private static final String TAG = "UserInfoManagerNew";

	private static UserInfoManagerNew instance;

	/** IM 帐号 -> 用户信息（昵称） */
	private Map<String, UserInfo> usersList = new HashMap<String, UserInfo>();
	/** 正在向 IM 查询资料的帐号 */
	private Set<String> requesting = new HashSet<String>();
	/** 黑名单 */
	private List<String> blackList = new ArrayList<String>();
	/** 联系人 */
	private List<String> contactsList = new ArrayList<String>();
	/** 当前登录的 IM 帐号 */
	private String loginUser;

	private ChatUnReadNumInterface chatUnReadNumInterface;
	private ChatUserInfoInterface chatUserInfoInterface;

	private UserInfoManagerNew() {
	}

	public static synchronized UserInfoManagerNew getInstance() {
		if (instance == null) {
			instance = new UserInfoManagerNew();
		}
		return instance;
	}

	/**
	 * IM 登录成功后调用：换了帐号时清掉上一个帐号的黑名单和联系人
	 */
	void setLoginUser(String identifier) {
		// On the first login loginUser is null, so nothing is cleared. Logging in again as the
		// same account keeps the lists too.
		if (loginUser != null && !loginUser.equals(identifier)) {
			blackList.clear();
			contactsList.clear();
		}
		loginUser = identifier;
	}

	/** 未读消息数的接收者（只有一个，后设的替换先设的） */
	public void setChatUnReadNumInterface(ChatUnReadNumInterface chatUnReadNumInterface) {
		this.chatUnReadNumInterface = chatUnReadNumInterface;
	}

	/** 昵称取到后的接收者 */
	public void setChatUserInfoInterface(ChatUserInfoInterface chatUserInfoInterface) {
		this.chatUserInfoInterface = chatUserInfoInterface;
	}

	/**
	 * 统计所有私聊会话的未读消息数，交给未读数接收者
	 */
	public void UpdateUnreadMessage() {
		long unRead = 0;
		long count = TIMManager.getInstance().getConversationCount();
		// Only C2C conversations add to the total; group and other conversation types are skipped.
		for (long i = 0; i < count; i++) {
			TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
			if (conversation != null && conversation.getType() == TIMConversationType.C2C) {
				unRead += conversation.getUnreadMessageNum();
			}
		}
		Log.d(TAG, "UpdateUnreadMessage " + unRead);
		if (chatUnReadNumInterface != null) {
			chatUnReadNumInterface.getUnReadNum((int) unRead);
		}
	}

	/**
	 * 确保 userId 的昵称已在缓存中：没有就向 IM 查询，查到后通知昵称接收者
	 */
	public void UpdateUsersList(final String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		UserInfo known = usersList.get(userId);
		// A cached entry with an empty nickname is queried again. An account whose request is
		// still in flight is skipped, so repeated calls cause only one request.
		if ((known != null && !TextUtils.isEmpty(known.getNick())) || requesting.contains(userId)) {
			return;
		}
		requesting.add(userId);
		List<String> users = new ArrayList<String>();
		users.add(userId);
		TIMFriendshipManager.getInstance().getFriendsProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
			@Override
			public void onError(int code, String desc) {
				// The account is removed from requesting on error too, so a later call can retry.
				requesting.remove(userId);
				Log.d(TAG, "getFriendsProfile failed: " + code + " " + desc);
			}

			@Override
			public void onSuccess(List<TIMUserProfile> result) {
				requesting.remove(userId);
				for (TIMUserProfile profile : result) {
					String id = profile.getIdentifier();
					UserInfo info = usersList.get(id);
					// Entries are created for whatever ids the profile result returns. The
					// nickname is stored even when empty, which lets the next UpdateUsersList ask
					// again.
					if (info == null) {
						info = new UserInfo();
						info.setName(id);
						usersList.put(id, info);
					}
					info.setNick(profile.getNickName());
					// The listener is told only about non-empty nicknames.
					if (!TextUtils.isEmpty(profile.getNickName()) && chatUserInfoInterface != null) {
						chatUserInfoInterface.getDataResourcesSuccess(id, profile.getNickName());
					}
				}
			}
		});
	}

	/**
	 * 缓存中的昵称，不知道时为 ""
	 */
	public String getUsersName(String userId) {
		UserInfo info = usersList.get(userId);
		// Returns "" both for an unknown account and for one whose nickname has not arrived yet.
		if (info == null || info.getNick() == null) {
			return "";
		}
		return info.getNick();
	}

	public Map<String, UserInfo> getUsersList() {
		return usersList;
	}

	public List<String> getBlackList() {
		return blackList;
	}

	public List<String> getContactsList() {
		return contactsList;
	}
}
