package com.coder.kzxt.interfaces;

/**
 * 回复话题(ReplyGambitAsyncTask)的结果回调
 */
public interface ReplayGambitInterface {

	/**
	 * @param content 回复的内容
	 * @param newId 新回复的 id
	 * @param threadId 所属话题 id
	 */
	void requestReplaySuccess(String content, String newId, String threadId);

	/** 回复失败, msg 为服务器的提示 */
	void requesReplaytError(String msg);
}
