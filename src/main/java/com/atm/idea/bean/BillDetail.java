/*
 * One bill line, read only through its getters: title, signed amount and trade time.
 */
package com.atm.idea.bean;

/**
 * 功能：账单明细的一行
 */
public class BillDetail {
	private String title;// 名目
	private double revenue;// 金额，支出为负
	private String trade_time;// 交易时间

	public String getTitle() {
		return title;
	}

	public double getRevenue() {
		return revenue;
	}

	public String getTrade_time() {
		return trade_time;
	}
}
