package com.coder.kzxt.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import com.coder.kzxt.entity.QuestionEntity;

/**
 * 课程问答列表(Course_Question_Task)的结果回调
 */
public interface CourseQuestionInfoInterface {

	/**
	 * @param questionEntities 本页问题
	 * @param totalpage 总页数
	 * @param isload_more 加载方式 0 首次加载 / 1 加载更多 / 2 下拉刷新
	 * @param hasLoadedOnce 是否已成功加载过
	 * @param typeList 问题分类 {type, name}
	 */
	void requestSuccess(ArrayList<QuestionEntity> questionEntities, int totalpage, int isload_more,
			boolean hasLoadedOnce, ArrayList<HashMap<String, String>> typeList);

	/** 加载失败, msg 为提示, code 为服务器状态码 */
	void requestError(String msg, String code);
}
