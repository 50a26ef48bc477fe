package com.atm.idea.bean;

/**
 * 功能：搜索结果的一项：商品（status y/h/t/c）或创意
 */
public class SearchDetail {
	private String id;
	private String title;
	private String viewpoint;// 简介
	private String picture;// 图片地址，逗号分隔
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getViewpoint() {
		return viewpoint;
	}

	public void setViewpoint(String viewpoint) {
		this.viewpoint = viewpoint;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
