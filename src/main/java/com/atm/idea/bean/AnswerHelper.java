/*
 * Carries one answer together with the id of the question it belongs to, set through setters and
 * read through getters.
 */
package com.atm.idea.bean;

/**
 * 功能：问卷的一条回答，提交时整表转成 JSON [{"questionId":..,"answer":..}]
 */
public class AnswerHelper {
	private String questionId;// 题目ID
	private String answer;// 回答内容

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
