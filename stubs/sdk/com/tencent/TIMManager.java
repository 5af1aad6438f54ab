/* Stand-in for the Tencent IM SDK's TIMManager (the real SDK is not served by any registry).
 * It keeps in memory what the IM service keeps: one-to-one and group conversations with their
 * messages, each user's conversation list, read marks and the messages not yet handed to the user.
 * Everyone who logs in on this process shares it, so a message one user sends is there for the other
 * after he logs in. Sending stores the message and answers the callback; the registered
 * TIMMessageListeners are told of messages other users sent to the logged-in user (at once, or when
 * he logs in), never of his own, as with the real service. Callbacks come on the main thread. */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMManager {

	/** 未登录 */
	static final int ERR_NOT_LOGGED_IN = 6014;
	/** 参数无效 */
	static final int ERR_INVALID_PARAMETERS = 6017;
	/** 对方已把你加入黑名单 */
	static final int ERR_IN_PEER_BLACKLIST = 20007;
	/** 用户签名无效 */
	static final int ERR_USER_SIG_INVALID = 70001;

	private static final TIMManager instance = new TIMManager();

	private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();

	private String loginUser;
	private long lastSeq;
	/** 会话存储键 -> 消息，旧的在前 */
	private final Map<String, List<TIMMessage>> store = new HashMap<String, List<TIMMessage>>();
	/** 用户 -> 他的会话列表（键为 类型:对方） */
	private final Map<String, Map<String, TIMConversation>> conversationLists = new HashMap<String, Map<String, TIMConversation>>();
	/** 用户 + 会话存储键 -> 已读到的序号 */
	private final Map<String, Long> readSeqs = new HashMap<String, Long>();
	/** 用户 + 会话存储键 -> 删除会话时的序号（之前的消息对他不再可见） */
	private final Map<String, Long> clearedSeqs = new HashMap<String, Long>();
	/** 群 ID -> 成员 */
	private final Map<String, Set<String>> groupMembers = new HashMap<String, Set<String>>();
	/** 用户 -> 还没交给监听器的新消息 */
	private final Map<String, List<TIMMessage>> undelivered = new HashMap<String, List<TIMMessage>>();

	private TIMManager() {
	}

	public static TIMManager getInstance() {
		return instance;
	}

	/** 当前登录的用户标识，未登录为 null */
	public synchronized String getLoginUser() {
		return loginUser;
	}

	/** 登录；之后交给监听器他离线时收到的消息 */
	public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callBack) {
		if (user == null || TextUtils.isEmpty(user.getIdentifier())) {
			postError(callBack, ERR_INVALID_PARAMETERS, "identifier is empty");
			return;
		}
		if (TextUtils.isEmpty(userSig)) {
			postError(callBack, ERR_USER_SIG_INVALID, "userSig is empty");
			return;
		}
		synchronized (this) {
			loginUser = user.getIdentifier();
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		});
		deliver();
	}

	public void addMessageListener(TIMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(TIMMessageListener listener) {
		listeners.remove(listener);
	}

	/** 取会话（登录后同时放入该用户的会话列表） */
	public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
		TIMConversation conversation = new TIMConversation(type, peer);
		if (loginUser != null && !TextUtils.isEmpty(peer)) {
			addToList(loginUser, type, peer);
			// Here, opening a group conversation makes the user a member, and sending to a group
			// adds the sender too; with the real service, membership comes from joining or being
			// added, not from opening a conversation.
			if (type == TIMConversationType.Group) {
				members(peer).add(loginUser);
			}
		}
		return conversation;
	}

	/** 删除当前用户的会话及其中的消息（对方的不受影响） */
	public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
		if (loginUser == null) {
			return false;
		}
		Map<String, TIMConversation> list = conversationLists.get(loginUser);
		if (list == null || list.remove(listKey(type, peer)) == null) {
			return false;
		}
		String key = storeKey(loginUser, type, peer);
		List<TIMMessage> messages = store.get(key);
		long last = messages == null || messages.isEmpty() ? 0 : messages.get(messages.size() - 1).seq;
		clearedSeqs.put(loginUser + "\n" + key, last);
		readSeqs.put(loginUser + "\n" + key, last);
		return true;
	}

	/** 当前用户的会话数 */
	public synchronized long getConversationCount() {
		return loginUser == null ? 0 : sortedList(loginUser).size();
	}

	/** 当前用户的第 index 个会话，最近有消息的在前 */
	public synchronized TIMConversation getConversationByIndex(long index) {
		if (loginUser == null) {
			return null;
		}
		List<TIMConversation> list = sortedList(loginUser);
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get((int) index);
	}

	// ---- 供 TIMConversation / TIMFriendshipManager 使用 ----

	void getMessages(TIMConversation conversation, int count, TIMMessage lastMsg,
			final TIMValueCallBack<List<TIMMessage>> callBack) {
		final List<TIMMessage> result = new ArrayList<TIMMessage>();
		synchronized (this) {
			if (loginUser == null) {
				postError(callBack, ERR_NOT_LOGGED_IN, "not logged in");
				return;
			}
			if (TextUtils.isEmpty(conversation.getPeer())) {
				postError(callBack, ERR_INVALID_PARAMETERS, "peer is empty");
				return;
			}
			addToList(loginUser, conversation.getType(), conversation.getPeer());
			if (conversation.getType() == TIMConversationType.Group) {
				members(conversation.getPeer()).add(loginUser);
			}
			List<TIMMessage> visible = visibleMessages(loginUser, conversation);
			for (int i = visible.size() - 1; i >= 0 && result.size() < count; i--) {
				TIMMessage msg = visible.get(i);
				if (lastMsg == null || msg.seq < lastMsg.seq) {
					result.add(msg);
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(result);
				}
			}
		});
	}

	synchronized void setReadMessage(TIMConversation conversation, TIMMessage msg) {
		if (loginUser == null || TextUtils.isEmpty(conversation.getPeer())) {
			return;
		}
		String key = loginUser + "\n" + storeKey(loginUser, conversation.getType(), conversation.getPeer());
		long seq = msg != null ? msg.seq : lastSeq;
		Long old = readSeqs.get(key);
		if (old == null || old < seq) {
			readSeqs.put(key, seq);
		}
	}

	synchronized long getUnreadMessageNum(TIMConversation conversation) {
		if (loginUser == null || TextUtils.isEmpty(conversation.getPeer())) {
			return 0;
		}
		Long read = readSeqs.get(loginUser + "\n"
				+ storeKey(loginUser, conversation.getType(), conversation.getPeer()));
		long count = 0;
		for (TIMMessage msg : visibleMessages(loginUser, conversation)) {
			if ((read == null || msg.seq > read) && !loginUser.equals(msg.sender)) {
				count++;
			}
		}
		return count;
	}

	void sendMessage(TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
		synchronized (this) {
			String user = loginUser;
			String peer = conversation.getPeer();
			if (user == null) {
				postError(callBack, ERR_NOT_LOGGED_IN, "not logged in");
				return;
			}
			if (msg == null || TextUtils.isEmpty(peer) || msg.getElementCount() == 0) {
				postError(callBack, ERR_INVALID_PARAMETERS, "invalid message or peer");
				return;
			}
			TIMConversationType type = conversation.getType();
			if (type == TIMConversationType.C2C && TIMFriendshipManager.getInstance().isInBlackList(peer, user)) {
				msg.status = TIMMessageStatus.SendFail;
				postError(callBack, ERR_IN_PEER_BLACKLIST, "you are in the peer's black list");
				return;
			}
			msg.sender = user;
			msg.receiver = peer;
			msg.conversationType = type;
			msg.timestamp = System.currentTimeMillis() / 1000;
			msg.seq = ++lastSeq;
			msg.status = TIMMessageStatus.SendSucc;
			String key = storeKey(user, type, peer);
			List<TIMMessage> messages = store.get(key);
			if (messages == null) {
				messages = new ArrayList<TIMMessage>();
				store.put(key, messages);
			}
			messages.add(msg);
			readSeqs.put(user + "\n" + key, msg.seq);
			addToList(user, type, peer);
			if (type == TIMConversationType.C2C) {
				if (!peer.equals(user)) {
					addToList(peer, TIMConversationType.C2C, user);
					pending(peer).add(msg);
				}
			} else {
				Set<String> members = members(peer);
				members.add(user);
				for (String member : members) {
					if (!member.equals(user)) {
						pending(member).add(msg);
					}
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(msg);
				}
			}
		});
		deliver();
	}

	// ---- 内部 ----

	/** 把当前用户尚未收到的新消息交给监听器 */
	private void deliver() {
		final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
		synchronized (this) {
			if (loginUser == null) {
				return;
			}
			List<TIMMessage> waiting = undelivered.remove(loginUser);
			if (waiting == null) {
				return;
			}
			for (TIMMessage msg : waiting) {
				TIMConversation conversation = msg.getConversation();
				if (conversation == null) {
					continue;
				}
				boolean blocked = msg.conversationType == TIMConversationType.C2C
						&& TIMFriendshipManager.getInstance().isInBlackList(loginUser, msg.sender);
				if (!blocked && visibleMessages(loginUser, conversation).contains(msg)) {
					msgs.add(msg);
				}
			}
		}
		if (msgs.isEmpty()) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (TIMMessageListener listener : listeners) {
					if (listener.onNewMessages(new ArrayList<TIMMessage>(msgs))) {
						break;
					}
				}
			}
		});
	}

	/** user 能看到的该会话的消息（删除会话前的不算），旧的在前 */
	private List<TIMMessage> visibleMessages(String user, TIMConversation conversation) {
		String key = storeKey(user, conversation.getType(), conversation.getPeer());
		List<TIMMessage> messages = store.get(key);
		if (messages == null) {
			return Collections.emptyList();
		}
		Long cleared = clearedSeqs.get(user + "\n" + key);
		List<TIMMessage> visible = new ArrayList<TIMMessage>();
		for (TIMMessage msg : messages) {
			if (cleared == null || msg.seq > cleared) {
				visible.add(msg);
			}
		}
		return visible;
	}

	private List<TIMConversation> sortedList(final String user) {
		Map<String, TIMConversation> map = conversationLists.get(user);
		List<TIMConversation> list = new ArrayList<TIMConversation>();
		if (map == null) {
			return list;
		}
		list.addAll(map.values());
		final Map<TIMConversation, Long> latest = new HashMap<TIMConversation, Long>();
		for (TIMConversation conversation : list) {
			List<TIMMessage> visible = visibleMessages(user, conversation);
			latest.put(conversation, visible.isEmpty() ? 0L : visible.get(visible.size() - 1).seq);
		}
		Collections.sort(list, new Comparator<TIMConversation>() {
			@Override
			public int compare(TIMConversation a, TIMConversation b) {
				return latest.get(b).compareTo(latest.get(a));
			}
		});
		return list;
	}

	private void addToList(String user, TIMConversationType type, String peer) {
		Map<String, TIMConversation> list = conversationLists.get(user);
		if (list == null) {
			list = new LinkedHashMap<String, TIMConversation>();
			conversationLists.put(user, list);
		}
		String key = listKey(type, peer);
		if (!list.containsKey(key)) {
			list.put(key, new TIMConversation(type, peer));
		}
	}

	private Set<String> members(String groupId) {
		Set<String> members = groupMembers.get(groupId);
		if (members == null) {
			members = new LinkedHashSet<String>();
			groupMembers.put(groupId, members);
		}
		return members;
	}

	private List<TIMMessage> pending(String user) {
		List<TIMMessage> list = undelivered.get(user);
		if (list == null) {
			list = new ArrayList<TIMMessage>();
			undelivered.put(user, list);
		}
		return list;
	}

	private static String listKey(TIMConversationType type, String peer) {
		return type + ":" + peer;
	}

	/** 存储键：单聊两人共用一份，群按群 ID */
	private static String storeKey(String user, TIMConversationType type, String peer) {
		if (type == TIMConversationType.Group) {
			return "Group:" + peer;
		}
		return user.compareTo(peer) <= 0 ? "C2C:" + user + "\n" + peer : "C2C:" + peer + "\n" + user;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	static void postError(final Object callBack, final int code, final String desc) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack instanceof TIMCallBack) {
					((TIMCallBack) callBack).onError(code, desc);
				} else if (callBack instanceof TIMValueCallBack) {
					((TIMValueCallBack<?>) callBack).onError(code, desc);
				}
			}
		});
	}
}
