/*
 * Holds one questionnaire the user took part in, with getters only: id, name, description and
 * picture.
 */
package com.atm.idea.bean.attend;

/**
 * 功能：我参与的问卷调查列表的一项
 */
public class AttendQuestion {
	private String ideaId;
	private String ideaName;
	private String description;
	private String picture;

	public String getIdeaId() {
		return ideaId;
	}

	public String getIdeaName() {
		return ideaName;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}
