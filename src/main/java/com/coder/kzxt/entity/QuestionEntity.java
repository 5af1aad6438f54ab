/*
 * Serializable course Q&A question: ids, text, reward, counts, status flags, author, an optional
 * voice clip, grab and share state, images and answers. All scalar fields are Strings, so counts
 * such as postNum and flags such as isFine arrive as text and must be parsed or compared by the
 * caller. The string getters turn null into an empty string. Both lists start out empty at
 * construction, and their getters rebuild them if a setter stored null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程问答的一个问题
 * {"questionId":"9","courseId":"12","courseName":"高等数学","title":"...","content":"...","score":"5","ctime":"1466000000",
 * "postNum":"2","isFine":"0","questionStatus":"0","uid":"21","username":"李四","userface":"http://...",
 * "audioUrl":"","audioDuration":"0","imgs":[]}
 */
public class QuestionEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String questionId;// 问题 id
	private String courseId;// 课程 id
	private String courseName;// 课程名
	private String title;// 标题
	private String content;// 内容
	/**
	 * Reward points as text; parse the value before doing arithmetic, and note that the empty
	 * string returned for null fails parsing.
	 */
	private String score;// 悬赏
	private String ctime;// 时间(秒)
	private String postNum;// 回答数
	private String isFine;// "1" 精华
	/**
	 * Only "0" and "1" are documented; the empty string that getQuestionStatus returns for a
	 * missing value matches neither.
	 */
	private String questionStatus;// "0" 未解决, "1" 已解决
	private String uid;// 提问者 id
	private String username;// 提问者
	private String userface;// 头像
	private String audioUrl;// 语音地址
	/**
	 * Duration as text, "0" in the sample when there is no audio; audioUrl is then an empty string
	 * as well.
	 */
	private String audioDuration;// 语音时长
	/**
	 * A user id as text that can be compared with uid; an empty string means the field was absent.
	 */
	private String lockedUid;// 抢答者 id
	private String shareUrl;// 分享地址
	/**
	 * isGrab and canGrab are independent "1" flags; nothing in this class keeps them consistent
	 * with lockedUid.
	 */
	private String isGrab;// "1" 已被抢答
	private String canGrab;// "1" 可以抢答
	private String isDelete;// "1" 已删除
	private String isCollect;// "1" 已收藏
	/**
	 * Initialised eagerly, unlike the lazily created lists in QuestionContent, so a new object
	 * already has empty lists.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();// 图片
	private ArrayList<AnswerInfo> answerInfos = new ArrayList<AnswerInfo>();// 回答

	public String getQuestionId() {
		return questionId == null ? "" : questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getCourseId() {
		return courseId == null ? "" : courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName == null ? "" : courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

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

	public String getScore() {
		return score == null ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCtime() {
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getPostNum() {
		return postNum == null ? "" : postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getIsFine() {
		return isFine == null ? "" : isFine;
	}

	public void setIsFine(String isFine) {
		this.isFine = isFine;
	}

	public String getQuestionStatus() {
		return questionStatus == null ? "" : questionStatus;
	}

	public void setQuestionStatus(String questionStatus) {
		this.questionStatus = questionStatus;
	}

	public String getUid() {
		return uid == null ? "" : uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username == null ? "" : username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface == null ? "" : userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getAudioUrl() {
		return audioUrl == null ? "" : audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioDuration() {
		return audioDuration == null ? "" : audioDuration;
	}

	public void setAudioDuration(String audioDuration) {
		this.audioDuration = audioDuration;
	}

	public String getLockedUid() {
		return lockedUid == null ? "" : lockedUid;
	}

	public void setLockedUid(String lockedUid) {
		this.lockedUid = lockedUid;
	}

	public String getShareUrl() {
		return shareUrl == null ? "" : shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getIsGrab() {
		return isGrab == null ? "" : isGrab;
	}

	public void setIsGrab(String isGrab) {
		this.isGrab = isGrab;
	}

	public String getCanGrab() {
		return canGrab == null ? "" : canGrab;
	}

	public void setCanGrab(String canGrab) {
		this.canGrab = canGrab;
	}

	public String getIsDelete() {
		return isDelete == null ? "" : isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getIsCollect() {
		return isCollect == null ? "" : isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * The null check still matters, because setImgs(null) can replace the initial list.
	 */
	public ArrayList<String> getImgs() {
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	/**
	 * Returns the stored list itself, so adding an answer through it changes the state of this
	 * question.
	 */
	public ArrayList<AnswerInfo> getAnswerInfos() {
		if (answerInfos == null) {
			answerInfos = new ArrayList<AnswerInfo>();
		}
		return answerInfos;
	}

	public void setAnswerInfos(ArrayList<AnswerInfo> answerInfos) {
		this.answerInfos = answerInfos;
	}
}
