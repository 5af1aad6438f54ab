/* Stand-in for the Tencent IM SDK's TIMFriendResult (the real SDK is not served by any registry):
 * the outcome for one user of a friendship operation (black list add / remove). */
package com.tencent;

public class TIMFriendResult {

	/**
	 * Carries only the user id; the SDK's result also has a per-user status, which this stub
	 * lacks.
	 */
	private final String identifier;

	TIMFriendResult(String identifier) {
		this.identifier = identifier;
	}

	/** 用户标识（SDK 原名如此拼写） */
	public String getIdentifer() {
		return identifier;
	}
}
