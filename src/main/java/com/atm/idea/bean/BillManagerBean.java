/*
 * Wraps a BillManager as the data payload of a BaseBean.
 */
package com.atm.idea.bean;

public class BillManagerBean extends BaseBean{
	private BillManager data;

	public BillManager getData() {
		return data;
	}

	public void setData(BillManager data) {
		this.data = data;
	}

	
}
