/*
 * Serializable timetable entry: the course name, classroom, start time and end time, all stored as
 * text, with null read back as empty.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程表中的一节课
 */
public class SyllabusCourseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String courseName;// 课程名
	private String classroom;// 教室
	/**
	 * Times are plain strings whose format is never checked here; ordering them as text only works
	 * when both use the same zero-padded form, such as 08:00.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间

	public String getCourseName() {
		return courseName == null ? "" : courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getClassroom() {
		return classroom == null ? "" : classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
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
}
