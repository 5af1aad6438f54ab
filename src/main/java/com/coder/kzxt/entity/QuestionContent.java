/*
 * Serializable exam question, used both for exam results and for saved questions: ids, flags and
 * metadata as strings, plus the stem, options, correct answers, own answers and analysis as lists.
 * Each string getter maps null to an empty string. Each list getter creates, stores and returns an
 * empty list when its field is null, so callers can iterate or add without null checks and their
 * additions persist in the object.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一道试题(考试结果, 收藏的试题)
 */
public class QuestionContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String questionId;// 题目 id
	private String testId;// 试卷 id
	private String favorites;// "1" 已收藏
	private String score;// 分数
	/**
	 * Holds a type key compared as text; QuestionType lists keys such as single_choice and fill.
	 */
	private String type;// 题型
	private String testpaper;// 所属试卷名
	/**
	 * Seconds as text; when the value is unset the getter returns an empty string, which
	 * Long.parseLong rejects.
	 */
	private String createdTime;// 收藏时间(秒)
	private ArrayList<HashMap<String, String>> questionList;// 题干 {type_msg, content}
	private ArrayList<QuestionChoicesContent> choicesList;// 选项
	/**
	 * answers and myAnswers are separate lists of strings, and nothing here compares them; an
	 * empty myAnswers looks the same whether no answer was given or no data arrived.
	 */
	private ArrayList<String> answers;// 正确答案
	private ArrayList<String> myAnswers;// 我的答案
	private ArrayList<HashMap<String, String>> analysisList;// 解析 {type_msg, content}

	public String getQuestionId() {
		return questionId == null ? "" : questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTestId() {
		return testId == null ? "" : testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getFavorites() {
		return favorites == null ? "" : favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public String getScore() {
		return score == null ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTestpaper() {
		return testpaper == null ? "" : testpaper;
	}

	public void setTestpaper(String testpaper) {
		this.testpaper = testpaper;
	}

	public String getCreatedTime() {
		return createdTime == null ? "" : createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Creates the stem list lazily, so iterating over a question without a stem yields nothing
	 * instead of throwing.
	 */
	public ArrayList<HashMap<String, String>> getQuestionList() {
		if (questionList == null) {
			questionList = new ArrayList<HashMap<String, String>>();
		}
		return questionList;
	}

	public void setQuestionList(ArrayList<HashMap<String, String>> questionList) {
		this.questionList = questionList;
	}

	/**
	 * Follows the same lazy pattern; the options are QuestionChoicesContent items, whose own
	 * getters also replace nulls.
	 */
	public ArrayList<QuestionChoicesContent> getChoicesList() {
		if (choicesList == null) {
			choicesList = new ArrayList<QuestionChoicesContent>();
		}
		return choicesList;
	}

	public void setChoicesList(ArrayList<QuestionChoicesContent> choicesList) {
		this.choicesList = choicesList;
	}

	public ArrayList<String> getAnswers() {
		if (answers == null) {
			answers = new ArrayList<String>();
		}
		return answers;
	}

	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}

	public ArrayList<String> getMyAnswers() {
		if (myAnswers == null) {
			myAnswers = new ArrayList<String>();
		}
		return myAnswers;
	}

	public void setMyAnswers(ArrayList<String> myAnswers) {
		this.myAnswers = myAnswers;
	}

	public ArrayList<HashMap<String, String>> getAnalysisList() {
		if (analysisList == null) {
			analysisList = new ArrayList<HashMap<String, String>>();
		}
		return analysisList;
	}

	public void setAnalysisList(ArrayList<HashMap<String, String>> analysisList) {
		this.analysisList = analysisList;
	}
}
