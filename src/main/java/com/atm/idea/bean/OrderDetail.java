/*
 * Holds one order's fields, mostly as strings, with a getter and setter for each field and a
 * toString that prints them on one line. Price and buyNum are text while totalPrice is a boxed
 * Double, so arithmetic on them needs parsing first, and a missing total stays null.
 */
package com.atm.idea.bean;

public class OrderDetail {
	private String orderNo;
	private String  goodsName;
	private String  goodsId;
	private String payModel;
	/**
	 * Stored as text, unlike totalPrice, so any sum must parse it first.
	 */
	private String price;
	private String buyNum;
	/**
	 * Boxed, so it can be null; getTotalPrice returns it as is, and unboxing a null into a double
	 * throws NullPointerException.
	 */
	private Double totalPrice;
	private String status;
	private String picture;
	private String buy_address;
	/**
	 * expressNo and expressCompany are separate from the underscore-named express fields below;
	 * each field is set and read on its own, and nothing copies values between them.
	 */
	private String expressNo;
	private String expressCompany;
	private String remark;
	private String return_status;
	private String return_type;
	private String express_company;
	private String express_billNo;
	/**
	 * The comexpress pair is a third set of company and bill-number fields, likewise independent
	 * of the others.
	 */
	private String comexpress_company;
	private String comexpress_billNo;
	private String opt_style;
	private String opt_size;
	/**
	 * phone has a getter and setter but is left out of toString.
	 */
	private String phone;
	
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOpt_style() {
		return opt_style;
	}

	public void setOpt_style(String opt_style) {
		this.opt_style = opt_style;
	}



	public String getOpt_size() {
		return opt_size;
	}

	public void setOpt_size(String opt_size) {
		this.opt_size = opt_size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getBuy_address() {
		return buy_address;
	}

	public void setBuy_address(String buy_address) {
		this.buy_address = buy_address;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReturn_status() {
		return return_status;
	}

	public void setReturn_status(String return_status) {
		this.return_status = return_status;
	}

	public String getReturn_type() {
		return return_type;
	}

	public void setReturn_type(String return_type) {
		this.return_type = return_type;
	}

	public String getExpress_company() {
		return express_company;
	}

	public void setExpress_company(String express_company) {
		this.express_company = express_company;
	}

	public String getExpress_billNo() {
		return express_billNo;
	}

	public void setExpress_billNo(String express_billNo) {
		this.express_billNo = express_billNo;
	}

	public String getComexpress_company() {
		return comexpress_company;
	}

	public void setComexpress_company(String comexpress_company) {
		this.comexpress_company = comexpress_company;
	}

	public String getComexpress_billNo() {
		return comexpress_billNo;
	}

	public void setComexpress_billNo(String comexpress_billNo) {
		this.comexpress_billNo = comexpress_billNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getPayModel() {
		return payModel;
	}

	public void setPayModel(String payModel) {
		this.payModel = payModel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
	@Override
	public String toString() {
		// Prints every field except phone, in a fixed order; null fields appear as the word null.
		return "OrderDetail [ orderNo="
				+ orderNo + ", goodsName=" + goodsName + ", goodsId="
				+ goodsId + ",opt_style=" + opt_style +", opt_size=" +opt_size+ ", payModel="
				+ payModel + ", price=" + price +", buyNum=" +buyNum+ ", totalPrice=" +totalPrice+ ", status=" +status+ 
				", picture=" + picture + ", buy_address=" + buy_address + ", expressNo=" + expressNo + ",expressCompany =" + expressCompany
				+ ",remark=" + remark + ", return_status=" + return_status + ", return_type=" + return_type 
				+ ", express_company=" + express_company + ", express_billNo=" + express_billNo + ", comexpress_company=" + comexpress_company
				+ ", comexpress_billNo=" + comexpress_billNo +"]";
	}

	
}
