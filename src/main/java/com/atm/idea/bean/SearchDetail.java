/*
 * Holds one search hit, goods or idea, as fields with getters only, so values come solely from
 * whatever fills the fields directly.
 */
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

	public String getTitle() {
		return title;
	}

	public String getViewpoint() {
		return viewpoint;
	}

	public String getPicture() {
		return picture;
	}

	public String getStatus() {
		return status;
	}
}
