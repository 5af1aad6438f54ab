/*
 * One received notification: who sent it, when, whether it has been read, and a type/method pair
 * that says what happened, with the details in a nested DataBean. Readers branch on type and
 * method, then use only the DataBean fields that kind of event fills. For example, a sign notice
 * carries signId, courseId, courseClassId, publicCourse and courseTitle. Every string getter here
 * and in DataBean turns null into "", and getData creates an empty DataBean when none came, so a
 * chain such as getData().getCourseId() never meets null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 一条通知
 * {"noticeId":"31","type":"sign","method":"onLineSign","title":"开始签到","userName":"张老师","userface":"http://...",
 * "ctime":"1466000000","isReaded":0,"data":{"signId":"2","courseId":"12","courseClassId":"3","publicCourse":"0","courseTitle":"高等数学"}}
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String noticeId;// 通知 id
	/**
	 * Matched as exact strings together with method. A missing value reads "" and matches no
	 * branch.
	 */
	private String type;// noticeclass, poster, course, sign, identity, ...
	private String method;// 具体动作, 如 onLineSign, beginHomework, liveJust2Begin
	private String title;// 通知内容
	private String userName;// 发送者
	private String userface;// 发送者头像
	/**
	 * Seconds as text: parse it and multiply by 1000 before using it with java.util.Date.
	 */
	private String ctime;// 时间(秒)
	/**
	 * An int, unlike the string flags elsewhere. 0 is also the value when the key is absent, so an
	 * absent flag counts as unread. setIsReaded(1) marks the notice read locally.
	 */
	private int isReaded;// 1 已读
	private DataBean data;// 附带数据

	public String getNoticeId() {
		return noticeId == null ? "" : noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMethod() {
		return method == null ? "" : method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserface() {
		return userface == null ? "" : userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getCtime() {
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	/**
	 * Creates and keeps an empty DataBean when the notice had none. Fields set on the returned
	 * object therefore stay in this notice, and every getter on it reads "".
	 */
	public DataBean getData() {
		if (data == null) {
			data = new DataBean();
		}
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * 通知附带的数据, 各类通知只用其中几项
	 */
	public static class DataBean implements Serializable {
		/**
		 * DataBean has its own version id because it is serialized as part of NoticeBean. The
		 * nested object must stay Serializable for that to keep working.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * The fields come in groups by event: poster, comment, course, topic, file, class,
		 * homework, test, question and sign-in. A notice fills only its own group, and the unused
		 * fields stay null and read "".
		 */
		private String posterTitle;// 海报标题
		private String posterId;// 海报 id
		private String replyId;// 回复 id
		private String cmtStatId;// 评论统计 id
		private String cmtTitle;// 评论内容
		private String role;// 身份
		private String courseTitle;// 课程名
		private String courseId;// 课程 id
		/**
		 * Arrives with courseId. Together with publicCourse and courseTitle it tells which course
		 * and class an event belongs to.
		 */
		private String courseClassId;// 课程班级 id
		private String publicCourse;// "0" 本校课, "1" 公开课
		/**
		 * Seconds as text, as with ctime. Parse it and multiply by 1000 for millisecond clocks.
		 */
		private String beginTime;// 开始时间(秒)
		private String topicTitle;// 话题标题
		private String topicId;// 话题 id
		private String replyContent;// 回复内容
		private String imageName;// 图片名
		private String image;// 图片地址
		private String fileName;// 文件名
		private String className;// 班级名
		private String classId;// 班级 id
		private String studentNum;// 学员数
		private String homeworkName;// 作业名
		private String testName;// 考试名
		private String threadTitle;// 问题标题
		private String threadId;// 问题 id
		private String answerId;// 回答 id
		/**
		 * Kept apart from the outer userName, so an event can name the user who acted as well as
		 * the sender of the notice.
		 */
		private String sendUserName;// 发送者
		private String signId;// 签到次数

		public String getPosterTitle() {
			return posterTitle == null ? "" : posterTitle;
		}

		public void setPosterTitle(String posterTitle) {
			this.posterTitle = posterTitle;
		}

		public String getPosterId() {
			return posterId == null ? "" : posterId;
		}

		public void setPosterId(String posterId) {
			this.posterId = posterId;
		}

		public String getReplyId() {
			return replyId == null ? "" : replyId;
		}

		public void setReplyId(String replyId) {
			this.replyId = replyId;
		}

		public String getCmtStatId() {
			return cmtStatId == null ? "" : cmtStatId;
		}

		public void setCmtStatId(String cmtStatId) {
			this.cmtStatId = cmtStatId;
		}

		public String getCmtTitle() {
			return cmtTitle == null ? "" : cmtTitle;
		}

		public void setCmtTitle(String cmtTitle) {
			this.cmtTitle = cmtTitle;
		}

		public String getRole() {
			return role == null ? "" : role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getCourseTitle() {
			return courseTitle == null ? "" : courseTitle;
		}

		public void setCourseTitle(String courseTitle) {
			this.courseTitle = courseTitle;
		}

		/**
		 * Ids here are kept as text. Parse one only where a number is needed, and treat "" as
		 * absent.
		 */
		public String getCourseId() {
			return courseId == null ? "" : courseId;
		}

		public void setCourseId(String courseId) {
			this.courseId = courseId;
		}

		public String getCourseClassId() {
			return courseClassId == null ? "" : courseClassId;
		}

		public void setCourseClassId(String courseClassId) {
			this.courseClassId = courseClassId;
		}

		public String getPublicCourse() {
			return publicCourse == null ? "" : publicCourse;
		}

		public void setPublicCourse(String publicCourse) {
			this.publicCourse = publicCourse;
		}

		public String getBeginTime() {
			return beginTime == null ? "" : beginTime;
		}

		public void setBeginTime(String beginTime) {
			this.beginTime = beginTime;
		}

		public String getTopicTitle() {
			return topicTitle == null ? "" : topicTitle;
		}

		public void setTopicTitle(String topicTitle) {
			this.topicTitle = topicTitle;
		}

		public String getTopicId() {
			return topicId == null ? "" : topicId;
		}

		public void setTopicId(String topicId) {
			this.topicId = topicId;
		}

		public String getReplyContent() {
			return replyContent == null ? "" : replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getImageName() {
			return imageName == null ? "" : imageName;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

		public String getImage() {
			return image == null ? "" : image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getFileName() {
			return fileName == null ? "" : fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getClassName() {
			return className == null ? "" : className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getClassId() {
			return classId == null ? "" : classId;
		}

		public void setClassId(String classId) {
			this.classId = classId;
		}

		public String getStudentNum() {
			return studentNum == null ? "" : studentNum;
		}

		public void setStudentNum(String studentNum) {
			this.studentNum = studentNum;
		}

		public String getHomeworkName() {
			return homeworkName == null ? "" : homeworkName;
		}

		public void setHomeworkName(String homeworkName) {
			this.homeworkName = homeworkName;
		}

		public String getTestName() {
			return testName == null ? "" : testName;
		}

		public void setTestName(String testName) {
			this.testName = testName;
		}

		public String getThreadTitle() {
			return threadTitle == null ? "" : threadTitle;
		}

		public void setThreadTitle(String threadTitle) {
			this.threadTitle = threadTitle;
		}

		public String getThreadId() {
			return threadId == null ? "" : threadId;
		}

		public void setThreadId(String threadId) {
			this.threadId = threadId;
		}

		public String getAnswerId() {
			return answerId == null ? "" : answerId;
		}

		public void setAnswerId(String answerId) {
			this.answerId = answerId;
		}

		public String getSendUserName() {
			return sendUserName == null ? "" : sendUserName;
		}

		public void setSendUserName(String sendUserName) {
			this.sendUserName = sendUserName;
		}

		/**
		 * An empty result means this notice carried no sign-in data.
		 */
		public String getSignId() {
			return signId == null ? "" : signId;
		}

		public void setSignId(String signId) {
			this.signId = signId;
		}
	}
}
