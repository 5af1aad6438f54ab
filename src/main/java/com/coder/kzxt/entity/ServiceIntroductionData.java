/*
 * Serializable introduction of a service, holding the courses linked to it as RelCourseBean items.
 * getRelCourse creates and stores an empty list when none was set, so a service without courses
 * reads as an empty list. Each course getter returns an empty string for null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务介绍
 * {"relCourse":[{"courseId":"12","title":"...","pic":"http://...","lessonNum":"10","source":"某大学","price":"0.00"}]}
 */
public class ServiceIntroductionData implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<RelCourseBean> relCourse;// 关联课程

	public List<RelCourseBean> getRelCourse() {
		if (relCourse == null) {
			relCourse = new ArrayList<RelCourseBean>();
		}
		return relCourse;
	}

	public void setRelCourse(List<RelCourseBean> relCourse) {
		this.relCourse = relCourse;
	}

	/**
	 * 服务关联的课程
	 */
	public static class RelCourseBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String courseId;// 课程 id
		private String title;// 课程名
		private String pic;// 封面
		/**
		 * Lesson count as text, for example "10"; parse it before counting or comparing.
		 */
		private String lessonNum;// 课时数
		private String source;// 发布者/学校
		/**
		 * Price as decimal text such as "0.00"; a string comparison with "0.00" does not match "0"
		 * or "0.0", so parse it to a number when testing for free.
		 */
		private String price;// 价格

		public String getCourseId() {
			return courseId == null ? "" : courseId;
		}

		public void setCourseId(String courseId) {
			this.courseId = courseId;
		}

		public String getTitle() {
			return title == null ? "" : title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPic() {
			return pic == null ? "" : pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getLessonNum() {
			return lessonNum == null ? "" : lessonNum;
		}

		public void setLessonNum(String lessonNum) {
			this.lessonNum = lessonNum;
		}

		public String getSource() {
			return source == null ? "" : source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getPrice() {
			return price == null ? "" : price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}
