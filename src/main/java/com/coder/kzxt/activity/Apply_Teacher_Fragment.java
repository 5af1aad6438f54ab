/*
 * Lists teacher applications (type "2"), signals message 2 after an audit, and reloads when the
 * activity's audit callback fires.
 */
package com.coder.kzxt.activity;

/**
 * 申请列表: 老师的入班申请; 学生选项卡审核后 (ApplyListActivity 消息 3) 刷新
 */
public class Apply_Teacher_Fragment extends ApplyListFragment implements ApplyListActivity.OnMainUpdateAuditListener {

	@Override
	String applyType() {
		return "2";
	}

	@Override
	int otherTabMessage() {
		return 2;
	}

	@Override
	public void onMainUpAuditadtection() {
		refresh();
	}
}
