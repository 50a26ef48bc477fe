/*
 * Holds one row of an idea list with getters and setters only; follow_count and creative_count are
 * ints that start at 0, while the other fields are Strings that stay null until set.
 */
package com.atm.idea.bean.cygl;

/**
 * 创意管理列表
 */
public class CYGLList {

	private String ideaName;// 创意名称
	private String ideaId;// 创意id
	private String picture;// 创意使用图片
	private int follow_count;// 关注数量
	private int creative_count;// 创意人数
	/**
	 * Free text; the class defines no allowed values and no check on them.
	 */
	private String status; // 状态

	public int getCreative_count() {
		return creative_count;
	}

	public void setCreative_count(int creative_count) {
		this.creative_count = creative_count;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public String getIdeaName() {
		return ideaName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIdeaName(String ideaName) {
		this.ideaName = ideaName;
	}

	public String getIdeaId() {
		return ideaId;
	}

	public void setIdeaId(String ideaId) {
		this.ideaId = ideaId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
