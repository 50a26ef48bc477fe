/*
 * Wraps a HomeZhgl as the data payload of a BaseBean.
 */
package com.atm.idea.bean;

public class HomeZhglBean  extends BaseBean{
	private HomeZhgl data;

	public HomeZhgl getData() {
		return data;
	}

	public void setData(HomeZhgl data) {
		this.data = data;
	}
	
}
