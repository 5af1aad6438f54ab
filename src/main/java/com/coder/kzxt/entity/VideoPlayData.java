/*
 * Bundles eleven string values for a live lesson: title, lesson id, creator id, course id and
 * public flag, stream URL, chat room id and status, room id, an identifier and aboutBegin. The
 * only constructor takes all eleven at once, so every field is assigned at creation, though any of
 * them may be null. Setters allow later changes, and getters return fields as stored, with no
 * defaults.
 */
package com.coder.kzxt.entity;

public class VideoPlayData {
	private String liveTitle;
	private String liveLessonId;
	private String createUid;
	private String publicCourse;
	private String courseId;
	private String liveUrl;
	private String chatRoomStatus;
	private String roomId;
	private String chatRoomId;
	private String identifier;
	private String aboutBegin;

	/**
	 * All eleven parameters are Strings in field order, so passing two of them in swapped
	 * positions still compiles and silently stores each value in the wrong field.
	 */
	public VideoPlayData(String liveTitle, String liveLessonId,
			String createUid, String publicCourse, String courseId,
			String liveUrl, String chatRoomStatus, String roomId,
			String chatRoomId, String identifier, String aboutBegin) {
		this.liveTitle = liveTitle;
		this.liveLessonId = liveLessonId;
		this.createUid = createUid;
		this.publicCourse = publicCourse;
		this.courseId = courseId;
		this.liveUrl = liveUrl;
		this.chatRoomStatus = chatRoomStatus;
		this.roomId = roomId;
		this.chatRoomId = chatRoomId;
		this.identifier = identifier;
		this.aboutBegin = aboutBegin;
	}
	
	public String getAboutBegin() {
		return aboutBegin;
	}

	public void setAboutBegin(String aboutBegin) {
		this.aboutBegin = aboutBegin;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLiveTitle() {
		return liveTitle;
	}

	public void setLiveTitle(String liveTitle) {
		this.liveTitle = liveTitle;
	}

	public String getLiveLessonId() {
		return liveLessonId;
	}

	public void setLiveLessonId(String liveLessonId) {
		this.liveLessonId = liveLessonId;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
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

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public String getChatRoomStatus() {
		return chatRoomStatus;
	}

	public void setChatRoomStatus(String chatRoomStatus) {
		this.chatRoomStatus = chatRoomStatus;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}
}
