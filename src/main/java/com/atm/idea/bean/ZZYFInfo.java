/*
 * Holds one mall goods item, with a local link to the item shown beside it when two items share a
 * row.
 */
package com.atm.idea.bean;

/**
 * 功能：商城商品列表的一项；picType 为 "2" 时是整行的宽图，否则两项并排（右边一项放在 zzyfInfo 里）
 */
public class ZZYFInfo {
	private String goodsId;
	private String goodsName;
	private String picture;// 图片地址
	private String picType;// 图片类型
	/**
	 * transient keeps the pairing out of serialization, so parsing that skips transient fields
	 * leaves it null until it is set locally.
	 */
	private transient ZZYFInfo zzyfInfo;// 同一行右边的商品（本地配对）

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getPicture() {
		return picture;
	}

	public String getPicType() {
		return picType;
	}

	public ZZYFInfo getZzyfInfo() {
		return zzyfInfo;
	}

	public void setZzyfInfo(ZZYFInfo zzyfInfo) {
		this.zzyfInfo = zzyfInfo;
	}
}
