/*
 * Holds one delivery address, with the default flag exposed as an int.
 */
package com.atm.idea.bean.shopCar;

/**
 * 功能：收货地址列表的一项；status 为 "1" 时是默认地址
 */
public class AddressInfo {
	private String addressId;// 地址ID
	private String text;// 地址（省市区街道）
	private String takeUser;// 收件人
	private String phone;// 收件人电话
	private String status;// 1 默认地址，0 普通

	public String getAddressId() {
		return addressId;
	}

	public String getText() {
		return text;
	}

	public String getTakeUser() {
		return takeUser;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Exactly "1" gives 1; anything else, including null or "01", gives 0.
	 */
	public int getStatus() {
		return "1".equals(status) ? 1 : 0;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
