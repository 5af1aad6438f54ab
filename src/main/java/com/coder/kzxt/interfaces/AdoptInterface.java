package com.coder.kzxt.interfaces;

/**
 * 采纳最佳答案(AdopTask)的结果回调
 */
public interface AdoptInterface {

	/** 采纳成功, position 为被采纳回答在列表中的位置 */
	void requestSuccess(int position);

	/** 采纳失败, msg 为服务器的提示 */
	void requestError(String msg);
}
