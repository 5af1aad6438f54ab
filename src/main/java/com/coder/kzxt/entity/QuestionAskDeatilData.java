/*
 * Groups a question, its answer, a list of replies and the id of the last post. getAnswer and
 * getLastPostId never return null, while question and replyList come back exactly as stored.
 */
package com.coder.kzxt.entity;

import java.util.List;

public class QuestionAskDeatilData {


    private QuestionEntity question;
    private AnswerInfo answer;
    private List<AnswerInfo> replyList;
    private String lastPostId;

    public QuestionEntity getQuestion() {
        return question;
    }

    public void setQuestion(QuestionEntity question) {
        this.question = question;
    }

    public AnswerInfo getAnswer() {
        // The substitute AnswerInfo is created anew on each call and never stored, so any change
        // made to it is lost.
        return answer==null?new AnswerInfo():answer;
    }

    public void setAnswer(AnswerInfo answer) {
        this.answer = answer;
    }

    public List<AnswerInfo> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<AnswerInfo> replyList) {
        this.replyList = replyList;
    }

    public String getLastPostId() {
        return lastPostId==null?"":lastPostId;
    }

    public void setLastPostId(String lastPostId) {
        this.lastPostId = lastPostId;
    }
}
