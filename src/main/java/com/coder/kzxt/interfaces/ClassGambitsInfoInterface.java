package com.coder.kzxt.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import com.coder.kzxt.entity.GambitEntity;
import com.coder.kzxt.entity.MyClass;

/**
 * 班级话题列表(ClassGambitsTask)的结果回调
 */
public interface ClassGambitsInfoInterface {

	/**
	 * @param gambitEntities 本页话题
	 * @param totalpage 总页数
	 * @param isload_more 加载方式 Constants.LOADINIT / LOADREFRESH / LOADMORE
	 * @param hasLoadedOnce 是否已成功加载过
	 * @param typeList 话题分类 {type, name}
	 * @param canSubmitTopic 是否可以发布话题
	 * @param myClasses 我所在的班级
	 */
	void requestSuccess(ArrayList<GambitEntity> gambitEntities, int totalpage, int isload_more,
			boolean hasLoadedOnce, ArrayList<HashMap<String, String>> typeList,
			String canSubmitTopic, ArrayList<MyClass> myClasses);

	/** 加载失败, msg 为提示, code 为服务器状态码 */
	void requestError(String msg, String code);
}
