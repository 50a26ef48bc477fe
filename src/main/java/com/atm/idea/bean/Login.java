/*
 * Carries the signed-in user's profile as string fields and also maps to one row of the local
 * xUtils Login table, so the profile can be saved and read back, with an int flag marking which
 * stored row is the account in use.
 */
package com.atm.idea.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 功能：当前登录用户的资料，也是本地 Login 表的一行（以 userId 为主键，activeFlag=1 为当前账号）
 */
public class Login {
	/**
	 * The key is taken as given rather than generated, so userId must be set before the object is
	 * saved, and each user has at most one stored row.
	 */
	@Id
	@NoAutoIncrement
	private String userId;// 用户ID
	private String username;// 昵称
	private String password;
	private String phone;
	private String email;
	private String user_grade;// 用户等级
	private String sex;// 男/女
	private String headImage;// 头像地址
	private String webchat;// 微信
	private String sign;// 个性签名
	private String qq;
	private String province;
	private String microblog;// 微博
	/**
	 * Kept as plain text; this class applies no date format or parsing.
	 */
	private String birth;
	private int activeFlag;// 1 当前登录账号，0 其它

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUser_grade() {
		return user_grade;
	}

	public void setUser_grade(String user_grade) {
		this.user_grade = user_grade;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getWebchat() {
		return webchat;
	}

	public void setWebchat(String webchat) {
		this.webchat = webchat;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMicroblog() {
		return microblog;
	}

	public void setMicroblog(String microblog) {
		this.microblog = microblog;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getActiveFlag() {
		return activeFlag;
	}

	/**
	 * Any int is accepted, and nothing here keeps only one row at 1, so switching accounts also
	 * needs the old row's flag changed.
	 */
	public void setActiveFlag(int activeFlag) {
		this.activeFlag = activeFlag;
	}
}
