/*
 * Carries the detail data for one item, with several getters that swap a null for a fallback so
 * callers get text rather than null. returnType falls back to "1", and description, pictures and
 * commentIds fall back to an empty string. The two day counts are stored as Double and read two
 * ways: getStartDays and getRestDays round to int and give 0 when unset, while getStartDay and
 * getRestDay return the raw Double, which may be null.
 */
package com.atm.idea.bean;

/**
 * 种子预发详情
 */
public class ZZYFDetailInfo {

	private String goodsName;
	private String returnType;
	private Double startDays;
	private Double restDays;
	private String description;
	private String pictures;
	/**
	 * The int counters and the two money doubles start at zero and are returned exactly as set; no
	 * ratio or total is computed here.
	 */
	private int attentionNum;
	private int praiseNum;
	private int supportNum;
	private int commentNum;
	private double allMoneyOfSupport;
	private double targetMoney;

	// 是否收藏（true 是）
	private boolean collectOrNot;
	// 是否赞过（true 是）
	private boolean praiseOrNot;
	private String commentIds;


	public String getGoodsName() {
		return goodsName;
	}


	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}


	public String getReturnType() {
		// Only the returned value changes; the field itself stays null.
		return returnType == null ? "1":returnType;
	}


	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}


	public String getDescription() {
		return description==null?"":description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public int getAttentionNum() {
		return attentionNum;
	}


	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}


	public int getPraiseNum() {
		return praiseNum;
	}


	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getSupportNum() {
		return supportNum;
	}


	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}


	public int getCommentNum() {
		return commentNum;
	}


	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	
	
	public String getCommentIds() {
		return commentIds==null?"":commentIds;
	}


	public void setCommentIds(String commentIds) {
		this.commentIds = commentIds;
	}


	public String getPictures() {
		return pictures==null?"":pictures;
	}


	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	// 四舍五入后的天数，未设置时为0
	public int getStartDays() {
		int day=0;
		try {
			// A null startDays throws NullPointerException on unboxing, which the empty catch
			// swallows so 0 is returned. Math.round rounds half up, so 2.5 gives 3 and -2.5 gives
			// -2.
			day=(int)Math.round(startDays);
		} catch (Exception e) {
		}
		return day;
	}


	/**
	 * Raw stored value, null if never set; the singular name is what separates it from the
	 * rounding getter.
	 */
	public Double getStartDay() {
		return startDays;
	}


	public void setStartDays(Double startDays) {
		this.startDays = startDays;
	}


	public int getRestDays() {
		int day=0;
		try {
			// Same rounding as getStartDays, except that a null restDays also prints the stack
			// trace before 0 is returned.
			day=(int)Math.round(restDays);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}
	public Double getRestDay() {
		return restDays;
	}


	public void setRestDays(Double restDays) {
		this.restDays = restDays;
	}


	public double getAllMoneyOfSupport() {
		return allMoneyOfSupport;
	}


	public void setAllMoneyOfSupport(double allMoneyOfSupport) {
		this.allMoneyOfSupport = allMoneyOfSupport;
	}
	
	public double getTargetMoney() {
		return targetMoney;
	}


	public void setTargetMoney(double targetMoney) {
		this.targetMoney = targetMoney;
	}

	public boolean isCollectOrNot() {
		return collectOrNot;
	}


	public void setCollectOrNot(boolean collectOrNot) {
		this.collectOrNot = collectOrNot;
	}


	public boolean isPraiseOrNot() {
		return praiseOrNot;
	}


	public void setPraiseOrNot(boolean praiseOrNot) {
		this.praiseOrNot = praiseOrNot;
	}


}
