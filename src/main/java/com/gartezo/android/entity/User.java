/*
 * Serializable holder for the logged-in user's account and profile fields. Each field is a string
 * with a matching getter and setter, and no value is checked or converted. Values that look
 * numeric, such as sex and the ID-card number, are kept as text, so leading zeros and a trailing X
 * survive exactly as given.
 */
package com.gartezo.android.entity;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

	/**
	 * A fixed serial version keeps a serialized User readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private String userid;
	/**
	 * 用户名(账号)
	 */
	private String userdm;
	/**
	 * 密码(MD5)
	 */
	private String pwd;
	/**
	 * 姓名
	 */
	private String username;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 地址
	 */
	private String addresss;
	/**
	 * 身份证号码
	 */
	private String idcard;
	/**
	 * 电子邮箱
	 */
	private String email;
	private String uuid;
	/**
	 * 性别
	 */
	private String sex;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserdm() {
		return userdm;
	}

	public void setUserdm(String userdm) {
		this.userdm = userdm;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddresss() {
		return addresss;
	}

	public void setAddresss(String addresss) {
		this.addresss = addresss;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
