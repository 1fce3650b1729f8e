/*
 * Models one law-query reply as a self-nesting tree. The outer instance holds the status string
 * and the data list, and each list element is another instance that describes a law, a chapter or
 * an entry through its own fields. There are only getters, so whatever builds an instance from a
 * reply fills its fields.
 */
package com.gartezo.android.entity;

import java.util.List;

/**
 * law/getLawXx.do 的返回：同一类型既是整体(ret, data)也是 data 中的每一项(法规、章节、条目)
 */
public class Search1_1 {

	private String ret;
	private List<Search1_1> data;
	/**
	 * 法规代码
	 */
	private String lawcode;
	/**
	 * 法规名称
	 */
	private String lawname;
	/**
	 * 章节代码
	 */
	private String chapercode;
	/**
	 * 章节名称
	 */
	private String chaper;
	/**
	 * 条目
	 */
	private String entry;
	/**
	 * 条目内容
	 */
	private String content;

	public String getRet() {
		return ret;
	}

	public List<Search1_1> getData() {
		return data;
	}

	public String getLawcode() {
		return lawcode;
	}

	public String getLawname() {
		return lawname;
	}

	public String getChapercode() {
		return chapercode;
	}

	public String getChaper() {
		return chaper;
	}

	public String getEntry() {
		return entry;
	}

	public String getContent() {
		return content;
	}
}
