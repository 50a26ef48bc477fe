package com.atm.idea.bean;

/**
 * 功能：省市区表（本地数据库）的一行：arealevel 1 省 2 市 3 区，topno 为上级的 no
 */
public class SelectAreaInfo {
	private int id;// 主键
	private String no;// 编号
	private String areaname;// 名称
	private String topno;// 上级编号
	/**
	 * Held as a String, so compare levels as text such as "1".
	 */
	private String arealevel;// 级别

	public String getNo() {
		return no;
	}

	public String getAreaname() {
		return areaname;
	}
}
