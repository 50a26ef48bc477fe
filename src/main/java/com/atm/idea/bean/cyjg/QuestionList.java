/*
 * Holds one questionnaire question: its id, title and comma-separated options, all read-only.
 */
package com.atm.idea.bean.cyjg;

/**
 * 功能：问卷的一道题；opts 为逗号分隔的选项，为空时是填空题
 */
public class QuestionList {
	private String id;// 题目ID
	private String title;// 题目
	private String opts;// 选项

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getOpts() {
		return opts;
	}
}
