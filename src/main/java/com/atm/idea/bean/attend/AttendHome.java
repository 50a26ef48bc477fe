/*
 * Holds three int counts, one per category, each starting at 0 and returned exactly as set;
 * nothing here sums or checks them.
 */
package com.atm.idea.bean.attend;

/**
 * 创客会列表
 */
public class AttendHome {

	private int numOfQuestionSurvey;
	private int numOfProductDesign;
	private int numOfProductNaming;
	public int getNumOfQuestionSurvey() {
		return numOfQuestionSurvey;
	}
	public void setNumOfQuestionSurvey(int numOfQuestionSurvey) {
		this.numOfQuestionSurvey = numOfQuestionSurvey;
	}
	public int getNumOfProductDesign() {
		return numOfProductDesign;
	}
	public void setNumOfProductDesign(int numOfProductDesign) {
		this.numOfProductDesign = numOfProductDesign;
	}
	public int getNumOfProductNaming() {
		return numOfProductNaming;
	}
	public void setNumOfProductNaming(int numOfProductNaming) {
		this.numOfProductNaming = numOfProductNaming;
	}
	
	
}
