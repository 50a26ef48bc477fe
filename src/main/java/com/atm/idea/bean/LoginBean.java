/*
 * Wraps a Login as the data payload of a BaseBean.
 */
package com.atm.idea.bean;

public class LoginBean extends BaseBean{
	private Login data;

	public Login getData() {
		return data;
	}

	public void setData(Login data) {
		this.data = data;
	}
	
		
	
}
