/*
 * Holds a single message count.
 */
package com.atm.idea.bean;

public class HomeZhgl {
	private int messageNum;

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
	
}
