package com.coder.kzxt.interfaces;

/**
 * 取到聊天用户资料(昵称)后的回调
 */
public interface ChatUserInfoInterface {

	/** userId 的昵称已取到 */
	void getDataResourcesSuccess(String userId, String nickName);
}
