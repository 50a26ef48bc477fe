/*
 * Holds one return and refund record as eighteen String fields, each with a plain getter and
 * setter and no validation, parsing or defaults, so an unset field reads back as null. Amounts
 * such as price and totalPrice stay as text, so any arithmetic or formatting is left to the
 * caller. toString is the only method that reads several fields together.
 */
package com.atm.idea.bean;

/**
 * 退货退款单
 */
public class QueryReturnChangeDetail {


	private String order_no;  //订单no
	private String buy_address;  //购买地址
	private String wuliu;  //物流状态
	private String wuliucom;  //物流信息
	private String pay_model;  //支付状态
	private String price;  //价格
	private String picture;  //图片
	private String product_name; //商品名称
	private String goods_size;//商品尺寸
	private String remark;//备注
	private String opt_style; //型号
	private String opt_size;//尺寸
	/**
	 * Stored apart from price; the class never derives one from the other or checks that they
	 * agree.
	 */
	private String totalPrice;//付款金额
	/**
	 * expressCompany with expressBillNo forms one pair and comexpress_company with
	 * comexpress_billNo another; the class keeps all four separate and never copies values between
	 * them.
	 */
	private String expressCompany;//快递公司
	private String expressBillNo;//快递单号
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String return_status;//退货退款单状态
	private String comexpress_billNo;
	private String comexpress_company;

	
	public String getBuy_address() {
		return buy_address;
	}
	public void setBuy_address(String buy_address) {
		this.buy_address = buy_address;
	}
	public String getWuliu() {
		return wuliu;
	}
	public void setWuliu(String wuliu) {
		this.wuliu = wuliu;
	}
	public String getWuliucom() {
		return wuliucom;
	}
	public void setWuliucom(String wuliucom) {
		this.wuliucom = wuliucom;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPay_model() {
		return pay_model;
	}
	public void setPay_model(String pay_model) {
		this.pay_model = pay_model;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getGoods_size() {
		return goods_size;
	}
	public void setGoods_size(String goods_size) {
		this.goods_size = goods_size;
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
	public String getExpressCompany() {
		return expressCompany;
	}
	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}
	public String getExpressBillNo() {
		return expressBillNo;
	}
	public void setExpressBillNo(String expressBillNo) {
		this.expressBillNo = expressBillNo;
	}
	public String getReturn_status() {
		return return_status;
	}
	public void setReturn_status(String return_status) {
		this.return_status = return_status;
	}
	public String getComexpress_billNo() {
		return comexpress_billNo;
	}
	public void setComexpress_billNo(String comexpress_billNo) {
		this.comexpress_billNo = comexpress_billNo;
	}
	public String getComexpress_company() {
		return comexpress_company;
	}
	public void setComexpress_company(String comexpress_company) {
		this.comexpress_company = comexpress_company;
	}
	@Override
	public String toString() {
		// Builds one bracketed field=value string by concatenation, so a null field shows as the
		// word null; product_name and totalPrice are not part of the text.
		return "QueryReturnChangeDetail [ order_no=" + order_no + ", buy_address=" + buy_address
				+ ", wuliu=" + wuliu + ",, wuliucom=" + wuliucom
				+ ", remark=" + remark + ", pay_model=" + pay_model
				+ ", picture=" + picture + ", price=" + price
				+", goods_size=" + goods_size 
				+ "opt_style=" + opt_style
				+ ", opt_size=" + opt_size
				+ ", pay_model=" + pay_model + ", price=" + price
				+ ", expressCompany=" + expressCompany
				+ ", expressBillNo=" + expressBillNo + ", return_status="
				+ return_status + ", picture=" + picture 
				+",expressCompany ="+expressCompany
				+",expressBillNo="+expressBillNo
				+ ", return_status="+return_status
				+ ", comexpress_billNo=" + comexpress_billNo
				+ ", comexpress_billNo="+comexpress_billNo
				+ ", comexpress_company="+comexpress_company
				+ "]";
	}
	/**
	 * toString reads order_no from the field directly, so this getter is not called inside the
	 * class.
	 */
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

}
