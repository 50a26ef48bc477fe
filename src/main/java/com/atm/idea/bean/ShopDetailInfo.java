package com.atm.idea.bean;

/**
 * 功能：商品详情
 */
public class ShopDetailInfo {
	private String goodsName;
	private String description;// HTML 描述
	private String pictures;// 图片地址，逗号分隔
	private double price;
	private String color;// 颜色，逗号分隔
	private String specification;// 规格，逗号分隔
	private int praiseNum;// 点赞数
	private int attentionNum;// 关注数
	private int commentNum;// 评论数
	private boolean praiseOrNot;// 是否已点赞
	private boolean collectOrNot;// 是否已关注

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public boolean isPraiseOrNot() {
		return praiseOrNot;
	}

	public void setPraiseOrNot(boolean praiseOrNot) {
		this.praiseOrNot = praiseOrNot;
	}

	public boolean isCollectOrNot() {
		return collectOrNot;
	}

	public void setCollectOrNot(boolean collectOrNot) {
		this.collectOrNot = collectOrNot;
	}
}
