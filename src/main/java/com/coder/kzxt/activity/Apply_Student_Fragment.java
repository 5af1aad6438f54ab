/*
 * Lists student applications (type "1"), signals message 3 after an audit, and reloads when the
 * activity's update callback fires.
 */
package com.coder.kzxt.activity;

/**
 * 申请列表: 学生的入班申请; 老师选项卡审核后 (ApplyListActivity 消息 2) 刷新
 */
public class Apply_Student_Fragment extends ApplyListFragment implements ApplyListActivity.OnMainUpdateListener {

	@Override
	String applyType() {
		return "1";
	}

	@Override
	int otherTabMessage() {
		return 3;
	}

	@Override
	public void onMainUpadtection() {
		refresh();
	}
}
