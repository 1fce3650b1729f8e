/*
 * Models the consumer-news list reply as one self-nesting type: the outer instance holds the
 * status and the data list, and each element carries an id, a title and a publication date, all as
 * strings.
 */
package com.gartezo.android.entity;

import java.util.List;

/**
 * xfdt/getXfdtxx.do 的返回：同一类型既是整体(ret, data)也是 data 中的每条消费动态
 */
public class XiaoFei {

	private String ret;
	private List<XiaoFei> data;
	private String id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 发布日期
	 */
	private String pub_date;

	public String getRet() {
		return ret;
	}

	public List<XiaoFei> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPub_date() {
		return pub_date;
	}
}
