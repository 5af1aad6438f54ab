/* Stand-in for the Tencent IM SDK's TIMFriendshipManager (the real SDK is not served by any registry).
 * It keeps in memory each user's black list (a blocked user's one-to-one messages to him are refused
 * with error 20007 and never handed to him) and answers user profiles from the nick names the users
 * set; a user who set none has an empty nick name. Callbacks come on the main thread. */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManager {

	private static final TIMFriendshipManager instance = new TIMFriendshipManager();

	/** 用户 -> 他的黑名单 */
	private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
	/** 用户 -> 他设置的昵称 */
	private final Map<String, String> nickNames = new HashMap<String, String>();

	private TIMFriendshipManager() {
	}

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	/** 取用户资料 */
	public void getFriendsProfile(List<String> users, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
		if (TIMManager.getInstance().getLoginUser() == null) {
			TIMManager.postError(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		final List<TIMUserProfile> profiles = new ArrayList<TIMUserProfile>();
		synchronized (this) {
			if (users != null) {
				for (String user : users) {
					String nick = nickNames.get(user);
					// The remark is always empty here; in the SDK it is the note the logged-in
					// user set for that friend.
					profiles.add(new TIMUserProfile(user, nick == null ? "" : nick, ""));
				}
			}
		}
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(profiles);
				}
			}
		});
	}

	/** 设置当前用户的昵称 */
	public void setNickName(String nickName, final TIMCallBack callBack) {
		String user = TIMManager.getInstance().getLoginUser();
		if (user == null) {
			TIMManager.postError(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		synchronized (this) {
			nickNames.put(user, nickName == null ? "" : nickName);
		}
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		});
	}

	/** 把用户加入当前用户的黑名单 */
	public void addBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> callBack) {
		changeBlackList(users, true, callBack);
	}

	/** 把用户移出当前用户的黑名单 */
	public void delBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> callBack) {
		changeBlackList(users, false, callBack);
	}

	/** 当前用户的黑名单 */
	public void getBlackList(final TIMValueCallBack<List<String>> callBack) {
		String owner = TIMManager.getInstance().getLoginUser();
		if (owner == null) {
			TIMManager.postError(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		final List<String> users;
		synchronized (this) {
			users = blackLists.containsKey(owner) ? new ArrayList<String>(blackLists.get(owner)) : new ArrayList<String>();
		}
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(users);
			}
		});
	}

	/** owner 是否把 user 加入了黑名单 */
	synchronized boolean isInBlackList(String owner, String user) {
		Set<String> list = blackLists.get(owner);
		return list != null && list.contains(user);
	}

	private void changeBlackList(List<String> users, boolean add,
			final TIMValueCallBack<List<TIMFriendResult>> callBack) {
		String owner = TIMManager.getInstance().getLoginUser();
		if (owner == null) {
			TIMManager.postError(callBack, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		final List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
		synchronized (this) {
			Set<String> list = blackLists.get(owner);
			if (list == null) {
				list = new LinkedHashSet<String>();
				blackLists.put(owner, list);
			}
			if (users != null) {
				for (String user : users) {
					if (add) {
						list.add(user);
					} else {
						list.remove(user);
					}
					// Every listed user gets a result, even one already on or off the list, with
					// no status telling them apart.
					results.add(new TIMFriendResult(user));
				}
			}
		}
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(results);
				}
			}
		});
	}
}
