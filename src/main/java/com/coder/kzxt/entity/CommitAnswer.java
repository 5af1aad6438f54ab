/*
 * Carries one question's answer for submission: the question, its type, the test and answer sheet
 * it belongs to, and the answer entries as strings.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 要提交的一道题的答案
 */
public class CommitAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	private String questionType;// 题型
	private String questionId;// 题目 id
	private String resultId;// 答卷 id
	private String testId;// 试卷 id
	private ArrayList<String> resultList;// 作答内容

	public String getQuestionType() {
		return questionType == null ? "" : questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getQuestionId() {
		return questionId == null ? "" : questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getResultId() {
		return resultId == null ? "" : resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getTestId() {
		return testId == null ? "" : testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	/**
	 * Creates and stores an empty list on first read if none was set. Entries a caller adds to the
	 * returned list therefore stay in this object.
	 */
	public ArrayList<String> getResultList() {
		if (resultList == null) {
			resultList = new ArrayList<String>();
		}
		return resultList;
	}

	/**
	 * Passing null is allowed, because the next getResultList call replaces it with a new empty
	 * list.
	 */
	public void setResultList(ArrayList<String> resultList) {
		this.resultList = resultList;
	}
}
