/*
 * Models the start-up data as a tree of one type. The top-level instance carries the enterprise,
 * region and shopping-channel lists, and each entry in those lists is another instance that fills
 * only the fields for its own kind, leaving the others null. It is Serializable and has only
 * getters, so nothing in the class changes an instance once it is built.
 */
package com.gartezo.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * begin/getBeginData.do 返回的启动数据，序列化后存于私有文件 first_login。
 * 同一类型既是整体(dataqy 企业、datadq 地区、dataqd 购物渠道)也是其中每一项。
 */
public class FirstBean implements Serializable {

	/**
	 * A fixed serial version lets an object written to a file be read back after the class is
	 * recompiled, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 企业列表
	 */
	private List<FirstBean> dataqy;
	/**
	 * 地区列表
	 */
	private List<FirstBean> datadq;
	/**
	 * 购物渠道列表
	 */
	private List<FirstBean> dataqd;
	/**
	 * 企业名称
	 */
	private String qymc;
	/**
	 * 企业内部序号
	 */
	private String nbxh;
	/**
	 * 地区代码
	 */
	private String id;
	/**
	 * 地区名称
	 */
	private String unitname;
	/**
	 * 渠道代码
	 */
	private String code;
	/**
	 * 渠道名称
	 */
	private String content;
	/**
	 * 渠道类型："2" 实体店，"1" 网购，"0" 两者通用
	 */
	private String ptlx;
	/**
	 * 为"1"时是网购的默认渠道
	 */
	private String iszxqy;

	public List<FirstBean> getDataqy() {
		return dataqy;
	}

	public List<FirstBean> getDatadq() {
		return datadq;
	}

	public List<FirstBean> getDataqd() {
		return dataqd;
	}

	public String getQymc() {
		return qymc;
	}

	public String getNbxh() {
		return nbxh;
	}

	public String getId() {
		return id;
	}

	public String getUnitname() {
		return unitname;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public String getPtlx() {
		return ptlx;
	}

	public String getIszxqy() {
		return iszxqy;
	}
}
