package com.atm.idea.bean;

/**
 * 功能：省市区表（本地数据库）的一行：arealevel 1 省 2 市 3 区，topno 为上级的 no
 */
public class SelectAreaInfo {
	private int id;// 主键
	private String no;// 编号
	private String areaname;// 名称
	private String topno;// 上级编号
	private String arealevel;// 级别

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getTopno() {
		return topno;
	}

	public void setTopno(String topno) {
		this.topno = topno;
	}

	public String getArealevel() {
		return arealevel;
	}

	public void setArealevel(String arealevel) {
		this.arealevel = arealevel;
	}
}
