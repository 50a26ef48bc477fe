/*
 * Holds one shopping cart line; colour, spec, quantity, subtotal and the local tick can be changed
 * in place.
 */
package com.atm.idea.bean.shopCar;

/**
 * 功能：购物车的一行
 */
public class ShopCarInfo {
	private String id;// 购物车ID
	private String goodsId;
	private String goodsName;
	private String picture;
	private String color;
	private String specification;
	private int buyNum;// 数量
	private double totalPrice;// 小计
	private boolean selectFlag;// 本地勾选状态

	public String getId() {
		return id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getPicture() {
		return picture;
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

	public int getBuyNum() {
		return buyNum;
	}

	/**
	 * Quantity and subtotal are set separately and nothing here recomputes one from the other, so
	 * callers must update both.
	 */
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
