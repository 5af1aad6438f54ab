package com.coder.kzxt.interfaces;

/**
 * 话题操作(置顶, 加精, 删除...; GambitTriggerTask)的结果回调
 */
public interface GambitTriggerInrerface {

	/** 操作成功, opType 为所做的操作 */
	void requestTriggerSuccess(String opType);

	/** 操作失败, msg 为服务器的提示 */
	void requesTriggertError(String msg);
}
