/*
 * Models the news-detail reply: the outer instance holds the status and one nested instance, whose
 * content field carries that item's HTML body.
 */
package com.gartezo.android.entity;

/**
 * xfdt/getXfdtDT.do 的返回：同一类型既是整体(ret, data)也是 data 中的那条动态
 */
public class XiaoFeiDetail {

	private String ret;
	private XiaoFeiDetail data;
	/**
	 * 内容(HTML)
	 */
	private String content;

	public String getRet() {
		return ret;
	}

	public XiaoFeiDetail getData() {
		return data;
	}

	public String getContent() {
		return content;
	}
}
