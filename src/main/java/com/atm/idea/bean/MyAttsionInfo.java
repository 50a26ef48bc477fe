/*
 * Holds one followed goods entry: fields that stay as loaded, plus a local tick flag for list
 * selection.
 */
package com.atm.idea.bean;

/**
 * 功能：我的关注（收藏商品）列表的一项
 */
public class MyAttsionInfo {
	private String goodsId;
	private String goodsName;
	private String picture;// 图片地址
	private double price;
	private String status;// 商品类型，y 为自主研发
	private boolean selectFlag;// 本地勾选状态

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getPicture() {
		return picture;
	}

	public double getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	/**
	 * This is the only setter, so the tick state is the only value that can change after loading.
	 */
	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
