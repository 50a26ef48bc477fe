/*
 * Holds a goods detail page's data: name, HTML description, comma-separated pictures, colours and
 * specs, price, three counts and two flags for the current user.
 */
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

	public String getDescription() {
		return description;
	}

	public String getPictures() {
		return pictures;
	}

	public double getPrice() {
		return price;
	}

	public String getColor() {
		return color;
	}

	public String getSpecification() {
		return specification;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	/**
	 * Only the praise and attention counts can change after loading; the comment count and both
	 * flags stay as parsed.
	 */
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

	public boolean isPraiseOrNot() {
		return praiseOrNot;
	}

	public boolean isCollectOrNot() {
		return collectOrNot;
	}
}
