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

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}

	public void setSelfIntroduction(String selfIntroduction) {
		this.selfIntroduction = selfIntroduction;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getMicroblog() {
		return microblog;
	}

	public void setMicroblog(String microblog) {
		this.microblog = microblog;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public boolean getIsMyFriend() {
		return isMyFriend;
	}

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
