/*
 * One notification the user has sent. It holds the text, send time, state, type and range, the
 * counts of classes, students and teachers reached, and the names of the receiving classes. String
 * getters turn null into "", and the class name list is never null through its getter.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我已发送的通知
 */
public class MyNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;// 标题
	private String content;// 内容
	/**
	 * Seconds as text: parse it and multiply by 1000 for millisecond clocks.
	 */
	private String ctime;// 时间(秒)
	private String status;// 状态
	private String type;// 类型
	private String rangeType;// 发送范围类型
	/**
	 * These three counts are kept as text. Parse them before arithmetic, and expect "" when a
	 * count is absent.
	 */
	private String classNumber;// 班级数
	private String studentNum;// 学生数
	private String teacherNum;// 老师数
	private ArrayList<String> list;// 接收班级名

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRangeType() {
		return rangeType == null ? "" : rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public String getClassNumber() {
		return classNumber == null ? "" : classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

	public String getStudentNum() {
		return studentNum == null ? "" : studentNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public String getTeacherNum() {
		return teacherNum == null ? "" : teacherNum;
	}

	public void setTeacherNum(String teacherNum) {
		this.teacherNum = teacherNum;
	}

	/**
	 * Creates and keeps an empty list when none was set, so a notification without receiving
	 * classes iterates as empty.
	 */
	public ArrayList<String> getList() {
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
