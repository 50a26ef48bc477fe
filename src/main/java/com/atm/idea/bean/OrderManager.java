package com.atm.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：订单列表的一行（一个订单号下可有多行），可经 Bundle 传给订单详情
 */
public class OrderManager implements Parcelable {
	private String orderId;// 订单ID
	private String orderNo;// 订单号
	private String shopCarId;// 购物车ID
	private String goodsId;
	private String goodsName;
	private String picture;
	private String payModel;// 支付方式，chuaangyibi 为创意币
	private double payAccount;// 支付金额
	private String status;// y 未付款 p 已付款 f 已发货 s 已收货 t/w 退换货
	private int payTimeDays;// 付款后的天数
	private String buy_address;// 收货地址
	private String return_type;// 0 退货 1 换货
	private String opt_style;// 颜色
	private String opt_size;// 规格
	private String price;
	private double totalPrice;
	private String expressNo;
	private String expressCompany;
	private String express_billNo;
	private String express_company;
	private String comexpress_billNo;
	private String comexpress_company;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getShopCarId() {
		return shopCarId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getPicture() {
		return picture;
	}

	public String getPayModel() {
		return payModel;
	}

	public void setPayModel(String payModel) {
		this.payModel = payModel;
	}

	public double getPayAccount() {
		return payAccount;
	}

	public String getStatus() {
		return status;
	}

	public int getPayTimeDays() {
		return payTimeDays;
	}

	public void setPayTimeDays(int payTimeDays) {
		this.payTimeDays = payTimeDays;
	}

	public String getBuy_address() {
		return buy_address;
	}

	public void setBuy_address(String buy_address) {
		this.buy_address = buy_address;
	}

	public String getReturn_type() {
		return return_type;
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

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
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

	public String getExpress_billNo() {
		return express_billNo;
	}

	public void setExpress_billNo(String express_billNo) {
		this.express_billNo = express_billNo;
	}

	public String getExpress_company() {
		return express_company;
	}

	public void setExpress_company(String express_company) {
		this.express_company = express_company;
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(orderNo);
		dest.writeString(shopCarId);
		dest.writeString(goodsId);
		dest.writeString(goodsName);
		dest.writeString(picture);
		dest.writeString(payModel);
		dest.writeDouble(payAccount);
		dest.writeString(status);
		dest.writeInt(payTimeDays);
		dest.writeString(buy_address);
		dest.writeString(return_type);
		dest.writeString(opt_style);
		dest.writeString(opt_size);
		dest.writeString(price);
		dest.writeDouble(totalPrice);
		dest.writeString(expressNo);
		dest.writeString(expressCompany);
		dest.writeString(express_billNo);
		dest.writeString(express_company);
		dest.writeString(comexpress_billNo);
		dest.writeString(comexpress_company);
	}

	public static final Parcelable.Creator<OrderManager> CREATOR = new Parcelable.Creator<OrderManager>() {
		@Override
		public OrderManager createFromParcel(Parcel source) {
			OrderManager order = new OrderManager();
			order.orderId = source.readString();
			order.orderNo = source.readString();
			order.shopCarId = source.readString();
			order.goodsId = source.readString();
			order.goodsName = source.readString();
			order.picture = source.readString();
			order.payModel = source.readString();
			order.payAccount = source.readDouble();
			order.status = source.readString();
			order.payTimeDays = source.readInt();
			order.buy_address = source.readString();
			order.return_type = source.readString();
			order.opt_style = source.readString();
			order.opt_size = source.readString();
			order.price = source.readString();
			order.totalPrice = source.readDouble();
			order.expressNo = source.readString();
			order.expressCompany = source.readString();
			order.express_billNo = source.readString();
			order.express_company = source.readString();
			order.comexpress_billNo = source.readString();
			order.comexpress_company = source.readString();
			return order;
		}

		@Override
		public OrderManager[] newArray(int size) {
			return new OrderManager[size];
		}
	};
}
