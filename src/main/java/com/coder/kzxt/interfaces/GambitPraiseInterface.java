/*
 * Callback pair through which a praise request reports success or failure, with no data attached.
 */
package com.coder.kzxt.interfaces;

/**
 * 话题点赞/取消点赞(GambitPraiseTask)的结果回调
 */
public interface GambitPraiseInterface {

	void requestSuccess();

	void requestError();
}
