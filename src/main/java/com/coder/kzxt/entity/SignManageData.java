/*
 * Holds one sign-in result for a course and class: the students who signed in and who did not,
 * their counts, and three strings. The three string getters return "" instead of null, so callers
 * can compare them (for example with "0") without a null check. The lists and counts come back
 * exactly as stored. The counts are set on their own and are never worked out from the list sizes,
 * so they can differ from them.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.List;

public class SignManageData implements Serializable {
	/**
	 * Fixed version id that Java serialization checks on reading, so changing it makes earlier
	 * serialized copies unreadable.
	 */
	private static final long serialVersionUID = 9068988228492284778L;

	private String publicCourse;// 判断是否公共课"0"非公共课否则,公共课
	private String stm;// 老师上课时间
	private List<StudentBean> signInList;// 学生签到人员
	private List<StudentBean> unSignInList;// 学生未签到人员
	private int signInNum;// 签到总数
	private int unSignInNum;// 未签到总数
	private int courseId;// 课程id
	private int classId;// 班级id
	private String number;// 签到次数

	public String getPublicCourse() {
		return publicCourse == null ? "" : publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getStm() {
		return stm == null ? "" : stm;
	}

	public void setStm(String stm) {
		this.stm = stm;
	}

	public String getNumber() {
		return number == null ? "" : number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Returns null if no list was ever set; there is no empty-list default here, unlike the string
	 * getters.
	 */
	public List<StudentBean> getSignInList() {
		return signInList;
	}

	public void setSignInList(List<StudentBean> signInList) {
		this.signInList = signInList;
	}

	public List<StudentBean> getUnSignInList() {
		return unSignInList;
	}

	public void setUnSignInList(List<StudentBean> unSignInList) {
		this.unSignInList = unSignInList;
	}

	public int getSignInNum() {
		return signInNum;
	}

	public void setSignInNum(int signInNum) {
		this.signInNum = signInNum;
	}

	public int getUnSignInNum() {
		return unSignInNum;
	}

	public void setUnSignInNum(int unSignInNum) {
		this.unSignInNum = unSignInNum;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

}
