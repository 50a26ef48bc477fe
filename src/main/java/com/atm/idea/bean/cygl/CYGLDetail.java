/*
 * Carries the detail view of one idea: author fields, name, type, description, pictures, counts,
 * and two booleans about the current viewer. Unlike ZZYFDetailInfo, the counts here are Strings
 * and no getter substitutes a default, so unset fields read back as null and the booleans as
 * false.
 */
package com.atm.idea.bean.cygl;

/**
 * 创意管理详情
 */
public class CYGLDetail {

	private String autherId;//发起人ID
	private String autherNickname;//发起人昵称
	private String autherImage;//发起人头像
	private String autherGrade;//发起人等级
	private String ideaName;// 创意名称
	private String typeName;//创意类型
	private String description;//创意描述
	private String pictures;// 创意图片
	/**
	 * The three counts are kept as text, so a caller that needs a number must parse them and
	 * handle null.
	 */
	private String praiseNum;//创意赞数量
	private String commentNum;//创意评论数量
	private String attentionNum;//创意收藏数量
	// 是否收藏（true 是）
	private boolean collectOrNot;
	// 是否赞过（true 是）
	private boolean praiseOrNot;
	/**
	 * getCommentIds returns this field unchanged, null included, rather than the empty string that
	 * ZZYFDetailInfo gives.
	 */
	private String commentIds;

	public String getAutherNickname() {
		return autherNickname;
	}

	public void setAutherNickname(String autherNickname) {
		this.autherNickname = autherNickname;
	}

	public String getAutherImage() {
		return autherImage;
	}

	public void setAutherImage(String autherImage) {
		this.autherImage = autherImage;
	}

	public String getAutherId() {
		return autherId;
	}

	public void setAutherId(String autherId) {
		this.autherId = autherId;
	}

	public String getAutherGrade() {
		return autherGrade;
	}

	public void setAutherGrade(String autherGrade) {
		this.autherGrade = autherGrade;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public String getIdeaName() {
		return ideaName;
	}

	public void setIdeaName(String ideaName) {
		this.ideaName = ideaName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getCommentIds() {
		return commentIds;
	}

	public void setCommentIds(String commentIds) {
		this.commentIds = commentIds;
	}

	

	public boolean isCollectOrNot() {
		return collectOrNot;
	}

	public void setCollectOrNot(boolean collectOrNot) {
		this.collectOrNot = collectOrNot;
	}

	public boolean isPraiseOrNot() {
		return praiseOrNot;
	}

	public void setPraiseOrNot(boolean praiseOrNot) {
		this.praiseOrNot = praiseOrNot;
	}

}
