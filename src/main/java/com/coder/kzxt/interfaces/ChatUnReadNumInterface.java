package com.coder.kzxt.interfaces;

/**
 * 聊天未读消息数变化时的回调
 */
public interface ChatUnReadNumInterface {

	/** num 为当前未读消息总数 */
	void getUnReadNum(int num);
}
