/*
 * Extends the order line with order ID, cart ID, paid amount and days since payment, and flattens
 * itself into a Parcel so it can travel in a Bundle. writeToParcel writes the four own fields,
 * then seventeen inherited strings as one array, then the total price, and CREATOR reads them back
 * in that same order.
 */
package com.atm.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：订单列表的一行（一个订单号下可有多行），即 OrderDetail 加上订单、购物车 ID 与付款信息，可经 Bundle 传给订单详情
 */
public class OrderManager extends OrderDetail implements Parcelable {
	private String orderId;// 订单ID
	private String shopCarId;// 购物车ID
	private double payAccount;// 支付金额
	private int payTimeDays;// 付款后的天数

	public String getOrderId() {
		return orderId;
	}

	public String getShopCarId() {
		return shopCarId;
	}

	public double getPayAccount() {
		return payAccount;
	}

	public int getPayTimeDays() {
		return payTimeDays;
	}

	public void setPayTimeDays(int payTimeDays) {
		this.payTimeDays = payTimeDays;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(shopCarId);
		dest.writeDouble(payAccount);
		dest.writeInt(payTimeDays);
		// Array position is the contract with createFromParcel: adding or reordering a field here
		// needs the matching index change there; for example, getPrice sits at index 10 and is
		// read back from s[10].
		dest.writeStringArray(new String[] { getOrderNo(), getGoodsId(), getGoodsName(), getPicture(), getPayModel(),
				getStatus(), getBuy_address(), getReturn_type(), getOpt_style(), getOpt_size(), getPrice(),
				getExpressNo(), getExpressCompany(), getExpress_billNo(), getExpress_company(),
				getComexpress_billNo(), getComexpress_company() });
		// writeValue stores a type tag with the value, and the reader casts what it gets back to
		// Double.
		dest.writeValue(getTotalPrice());
	}

	public static final Parcelable.Creator<OrderManager> CREATOR = new Parcelable.Creator<OrderManager>() {
		@Override
		public OrderManager createFromParcel(Parcel source) {
			// Starts from the no-argument constructor and fills the private fields directly, which
			// the nested creator can do because it sits inside the class.
			OrderManager order = new OrderManager();
			order.orderId = source.readString();
			order.shopCarId = source.readString();
			order.payAccount = source.readDouble();
			order.payTimeDays = source.readInt();
			String[] s = source.createStringArray();
			order.setOrderNo(s[0]);
			order.setGoodsId(s[1]);
			order.setGoodsName(s[2]);
			order.setPicture(s[3]);
			order.setPayModel(s[4]);
			order.setStatus(s[5]);
			order.setBuy_address(s[6]);
			order.setReturn_type(s[7]);
			order.setOpt_style(s[8]);
			order.setOpt_size(s[9]);
			order.setPrice(s[10]);
			order.setExpressNo(s[11]);
			order.setExpressCompany(s[12]);
			order.setExpress_billNo(s[13]);
			order.setExpress_company(s[14]);
			order.setComexpress_billNo(s[15]);
			order.setComexpress_company(s[16]);
			// Must stay last to match the final writeValue in writeToParcel.
			order.setTotalPrice((Double) source.readValue(Double.class.getClassLoader()));
			return order;
		}

		@Override
		public OrderManager[] newArray(int size) {
			return new OrderManager[size];
		}
	};
}
