/*
 * Holds one comment, or a reply when nickname2 is present, with a grade for each of the two users,
 * the text and the time.
 */
package com.atm.idea.bean.cygl;

/**
 * 功能：一条评论；nickname2 不为空时是回复（nickname2 回复 nickname1）
 */
public class Comment {
	private String commentId;// 评论ID
	private String userId1;// 评论人ID
	private String nickname1;// 评论人昵称
	private String nickname2;// 回复人昵称
	private String userGrade1;
	private String userGrade2;
	private String headImage;// 头像地址
	private String comment;// 内容
	private String time;

	public String getCommentId() {
		return commentId;
	}

	public String getUserId1() {
		return userId1;
	}

	/**
	 * commentId and headImage have no setters, so they only come from parsed data; the remaining
	 * fields can also be set locally.
	 */
	public void setUserId1(String userId1) {
		this.userId1 = userId1;
	}

	public String getNickname1() {
		return nickname1;
	}

	public void setNickname1(String nickname1) {
		this.nickname1 = nickname1;
	}

	public String getNickname2() {
		return nickname2;
	}

	public void setNickname2(String nickname2) {
		this.nickname2 = nickname2;
	}

	public String getUserGrade1() {
		return userGrade1;
	}

	public void setUserGrade1(String userGrade1) {
		this.userGrade1 = userGrade1;
	}

	public String getUserGrade2() {
		return userGrade2;
	}

	public void setUserGrade2(String userGrade2) {
		this.userGrade2 = userGrade2;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
