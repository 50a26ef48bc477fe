/*
 * Holds one followed user or fan; the two count fields are strings, so callers must parse them
 * before doing any arithmetic.
 */
package com.atm.idea.bean.gfgl;

/**
 * 功能：善友（关注/粉丝）列表的一项；最后一项带两个总数
 */
public class FriendManager {
	private String friendOrFansId;
	private String nickname;
	private String headImage;
	private String userGrade;
	private String friendCount;// 关注数
	private String fansCount;// 粉丝数

	public String getFriendOrFansId() {
		return friendOrFansId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public String getFriendCount() {
		return friendCount;
	}

	public String getFansCount() {
		return fansCount;
	}
}
