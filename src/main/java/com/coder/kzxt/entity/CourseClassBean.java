/*
 * One class of a course, as listed by the class request. It carries the teacher names, headcount,
 * status, whether the course is public, and any sign-in in progress. String fields read back as ""
 * when absent and teachers reads back as an empty list, so callers test with equals or isEmpty
 * rather than null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程下的班级 getCourseClassAction
 * {"id":3,"className":"一班","teachersName":"张老师","classNum":"30","status":"1","courseId":12,"publicCourse":"0"}
 */
public class CourseClassBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An id of 0 stands for the whole course, not a class. An int field also reads 0 when the key
	 * is missing, so the two cases look alike.
	 */
	private int id;// 班级 id, 0 为整个课程
	private String className;// 班级名
	private String teachersName;// 老师名
	private String classNum;// 人数
	private String status;// 状态
	private int courseId;// 课程 id
	/**
	 * Compare with "0" or "1" as strings. A missing value reads as "", which matches neither.
	 */
	private String publicCourse;// "0" 本校课, "1" 公开课
	private String signInNumber;// 正在进行的签到次数, 无则 ""
	private List<TeacherBean> teachers;// 班级老师

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClassName() {
		return className == null ? "" : className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeachersName() {
		return teachersName == null ? "" : teachersName;
	}

	public void setTeachersName(String teachersName) {
		this.teachersName = teachersName;
	}

	public String getClassNum() {
		return classNum == null ? "" : classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getPublicCourse() {
		return publicCourse == null ? "" : publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	/**
	 * An empty result means no sign-in is running. Any other value is the count as text and must
	 * be parsed before arithmetic.
	 */
	public String getSignInNumber() {
		return signInNumber == null ? "" : signInNumber;
	}

	public void setSignInNumber(String signInNumber) {
		this.signInNumber = signInNumber;
	}

	/**
	 * Creates and keeps an empty list on first read, so teachers added to the returned list stay
	 * attached to this class.
	 */
	public List<TeacherBean> getTeachers() {
		if (teachers == null) {
			teachers = new ArrayList<TeacherBean>();
		}
		return teachers;
	}

	public void setTeachers(List<TeacherBean> teachers) {
		this.teachers = teachers;
	}
}
