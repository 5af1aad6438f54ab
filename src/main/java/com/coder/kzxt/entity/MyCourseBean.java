/*
 * One course taught by the user. Its name may arrive under either courseName or title, and each of
 * those getters falls back to the other so both always return the same usable name when only one
 * is set. All other getters turn null into "".
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 老师的课程
 * {"courseId":"12","courseName":"高等数学","title":"高等数学","classNum":"2","publicCourse":"0","pic":"http://...","status":"unpublished"}
 * courseName 与 title 是同一个名字, 服务器或调用者只给其中一个时另一个取它.
 */
public class MyCourseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String courseId;// 课程 id
	private String courseName;// 课程名
	private String title;// 课程标题
	private String classNum;// 班级数
	private String publicCourse;// "0" 本校课, "1" 公开课
	private String pic;// 封面
	/**
	 * Compared as exact strings. A missing status reads "", which matches neither value.
	 */
	private String status;// published 已发布, unpublished 未发布

	public String getCourseId() {
		return courseId == null ? "" : courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	/**
	 * Falls back to title, then to "", when courseName is null or empty. For example, courseName
	 * "" with title "Calculus" returns "Calculus".
	 */
	public String getCourseName() {
		if (courseName == null || courseName.length() == 0) {
			return title == null ? "" : title;
		}
		return courseName;
	}

	/**
	 * Setting only one of courseName and title is enough for both getters. If both are set to
	 * different values, each getter returns its own field.
	 */
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Mirror of getCourseName. It falls back to courseName, then to "", when title is null or
	 * empty.
	 */
	public String getTitle() {
		if (title == null || title.length() == 0) {
			return courseName == null ? "" : courseName;
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClassNum() {
		return classNum == null ? "" : classNum;
	}

	public void setClassNum(String classNum) {
		this.classNum = classNum;
	}

	public String getPublicCourse() {
		return publicCourse == null ? "" : publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getPic() {
		return pic == null ? "" : pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
