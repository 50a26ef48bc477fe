/*
 * Holds one support option: supportNum is stored as text but read back as an int, and a null
 * description or presellPriceId reads as an empty string.
 */
package com.atm.idea.bean;

/**
 * 种子预发详情支持信息
 */
public class ZZYFSupportInfo {

	private String supportNum;
	private double price;
	private String description;
	private String presellPriceId;
	private int total_num;

	// 无法解析时返回0
	public int getSupportNum() {
		int k=0;
		try {
			// parseInt throws on null, blank or non-numeric text and on values beyond int range,
			// and every such case yields 0; "15" gives 15.
			k=Integer.parseInt(supportNum);
		} catch (Exception e) {
		}
		return k;
	}


	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}


	public double getPrice() {
		return price;
	}


	public void setPrice(double price) {
		this.price = price;
	}


	public String getDescription() {
		return description==null ? "":description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getPresellPriceId() {
		return presellPriceId == null ? "":presellPriceId;
	}


	public void setPresellPriceId(String presellPriceId) {
		this.presellPriceId = presellPriceId;
	}


	public int getTotal_num() {
		return total_num;
	}


	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}
}
