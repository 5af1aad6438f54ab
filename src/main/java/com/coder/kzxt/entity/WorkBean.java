/*
 * Serializable record for one homework or exam attached to a class, linking the class-level id to
 * the underlying test paper id. It also carries the title, size, score, time limit, time window
 * and status flags. All values, including numbers and flags, are kept as strings exactly as
 * received, and every getter returns "" for a null field.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 班级的作业/考试 getCourseTestListAction
 * {"id":"7","testId":"3","title":"第一章作业","itemCount":"10","score":"100.0","limitedTime":"2",
 * "startTime":"1466000000","endTime":"1466600000","release":"0","show":"0","perfect":"0","publicCourse":"0"}
 */
public class WorkBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 班级作业/考试 id
	private String testId;// 试卷 id
	private String title;// 标题
	private String itemCount;// 题数
	private String score;// 总分
	/**
	 * The limit, start and end are numeric strings that callers must parse themselves; an empty
	 * string from a getter means the field was absent, not zero.
	 */
	private String limitedTime;// 限时(小时)
	private String startTime;// 开始时间(秒)
	private String endTime;// 结束时间(秒)
	/**
	 * The status flags are strings such as "1". Because the getters never return null, a caller
	 * comparing a missing flag with equals gets false rather than an exception.
	 */
	private String release;// "1" 已发布
	private String show;// "1" 已公布答案
	private String perfect;// "1" 已完成(截止)
	private String publicCourse;// "0" 本校课, "1" 公开课

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTestId() {
		return testId == null ? "" : testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemCount() {
		return itemCount == null ? "" : itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getScore() {
		return score == null ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLimitedTime() {
		return limitedTime == null ? "" : limitedTime;
	}

	public void setLimitedTime(String limitedTime) {
		this.limitedTime = limitedTime;
	}

	public String getStartTime() {
		return startTime == null ? "" : startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime == null ? "" : endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRelease() {
		return release == null ? "" : release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getShow() {
		return show == null ? "" : show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getPerfect() {
		return perfect == null ? "" : perfect;
	}

	public void setPerfect(String perfect) {
		this.perfect = perfect;
	}

	public String getPublicCourse() {
		return publicCourse == null ? "" : publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}
}
