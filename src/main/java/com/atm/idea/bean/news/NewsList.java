/*
 * Holds one message entry: title, read state, submit time, the two user ids, and a type with its
 * related id.
 */
package com.atm.idea.bean.news;

/**
 * 功能：消息列表的一项
 */
public class NewsList {
	private String id;
	private String title;
	private String status;// 是否已读
	private String submit_time;
	private String user_id;
	private String user_id2;
	private String type;// 消息类型
	private String type_id;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * status is the only writable field, so a message can be marked as read without reloading it.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubmit_time() {
		return submit_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_id2() {
		return user_id2;
	}

	public String getType() {
		return type;
	}

	public String getType_id() {
		return type_id;
	}
}
