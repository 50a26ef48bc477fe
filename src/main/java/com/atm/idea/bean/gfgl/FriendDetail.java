/*
 * Holds another user's full profile for display, plus two relation flags: whether the current user
 * follows them and whether they follow back.
 */
package com.atm.idea.bean.gfgl;

/**
 * 功能：用户的详细资料
 */
public class FriendDetail {
	private String nickname;
	private String headImage;
	private String userGrade;
	private String email;
	private String telephone;
	private String QQ;
	private String wechat;
	private String selfIntroduction;// 个性签名
	private String sex;
	private String birth;
	private String microblog;
	private String province;
	private boolean isMyFriend;// 是否已关注
	private boolean isMyFans;// 是否为粉丝

	public String getNickname() {
		return nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public String getEmail() {
		return email;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getQQ() {
		return QQ;
	}

	public String getWechat() {
		return wechat;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}

	public String getSex() {
		return sex;
	}

	public String getBirth() {
		return birth;
	}

	public String getMicroblog() {
		return microblog;
	}

	public String getProvince() {
		return province;
	}

	public boolean getIsMyFriend() {
		return isMyFriend;
	}

	/**
	 * Only the two relation flags have setters, so the follow state can change locally while the
	 * profile fields stay as loaded.
	 */
	public void setIsMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public boolean getIsMyFans() {
		return isMyFans;
	}

	public void setIsMyFans(boolean isMyFans) {
		this.isMyFans = isMyFans;
	}
}
