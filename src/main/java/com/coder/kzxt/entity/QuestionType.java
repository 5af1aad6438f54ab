/*
 * Serializable summary of one question type in a paper: its key, display name, total score and
 * question count. All four are stored as text, and their getters map null to an empty string.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 试卷中的一种题型
 */
public class QuestionType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String questionType;// 题型 single_choice, choice, uncertain_choice, fill, determine, essay, material
	private String questionTitle;// 题型名
	/**
	 * The total for the whole type, not per question; with a score of "20" and a number of "10",
	 * each question is worth 20 / 10 = 2 once both are parsed.
	 */
	private String questionScore;// 该题型总分
	private String questionNumber;// 该题型题数

	public String getQuestionType() {
		return questionType == null ? "" : questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionTitle() {
		return questionTitle == null ? "" : questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionScore() {
		return questionScore == null ? "" : questionScore;
	}

	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}

	public String getQuestionNumber() {
		return questionNumber == null ? "" : questionNumber;
	}

	public void setQuestionNumber(String questionNumber) {
		this.questionNumber = questionNumber;
	}
}
