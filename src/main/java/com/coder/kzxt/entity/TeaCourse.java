/*
 * Carries one course shown on a teacher's home page: name, price, picture, share link, lesson and
 * class counts, public flag and group flag, all as strings, plus a list of classes held as
 * string-to-string maps. No getter substitutes a default, so any unset field comes back null.
 * Prices and counts stay strings, and callers must parse them.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/** 老师首页课程数据实体类
 */
public class TeaCourse {
	private String coursePrice;

	private String publicCourse;// 0未公开1公开
	private String courseName;
	
	public String getCourseShareUrl() {
		return courseShareUrl;
	}

	public void setCourseShareUrl(String courseShareUrl) {
		this.courseShareUrl = courseShareUrl;
	}

	private String courseShareUrl;
	private String courseLessonNum;// 该课程下的课时数量
	private String courseId;
	/**
	 * Class count kept as its own string and never worked out from classList's size.
	 */
	private String courseClassNum;
	private String coursePic;
	/**
	 * Each map's keys are chosen by whoever fills the list; this class reads none of them.
	 */
	private ArrayList<HashMap<String, String>> classList;
	private String isgroup;
	
	public String getCoursePrice() {
		return coursePrice;
	}

	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}
	

	public String getCourseLessonNum() {
		return courseLessonNum;
	}

	public void setCourseLessonNum(String courseLessonNum) {
		this.courseLessonNum = courseLessonNum;
	}

	public String getCoursePic() {
		return coursePic;

	}

	public void setCoursePic(String coursePic) {
		this.coursePic = coursePic;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseClassNum() {
		return courseClassNum;
	}

	public void setCourseClassNum(String courseClassNum) {
		this.courseClassNum = courseClassNum;
	}

	public ArrayList<HashMap<String, String>> getClassList() {
		return classList;
	}

	public void setClassList(ArrayList<HashMap<String, String>> classList) {
		this.classList = classList;
	}


	
	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}
	
	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}
	
}
