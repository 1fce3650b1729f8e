/*
 * A Serializable record of one case. Every field is a String, including amounts, times and status
 * codes, so this class does no type conversion or validation. Each getter returns null until its
 * field has been set.
 */
package com.gartezo.android.entity;

import java.io.Serializable;

public class Info implements Serializable{

	/**
	 * Kept fixed so that serialized Info objects can still be read after fields are added or
	 * removed. Changing the value makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8232834682141656561L;
	
	/**
	 * 案例编号
	 */
	private String casebh;
	
	/**
	 * userid
	 */
	private String userid;
	
	/**
	 * 姓名
	 */
	private String name;
	
	/**
	 * 性别
	 */
	private String sex ;
	
	/**
	 * 电话
	 */
	private String revetel;
	
	/**
	 * 地址
	 */
	private String reveaddr;
	
	/**
	 * 身份证号码
	 */
	private String cerno;
	
	/**
	 * 邮箱
	 */
	private String email;
	
	/**
	 * 正式发票代码
	 */
	private String invopt;
	
	/**
	 * 购车地址
	 */
	private String addr;
	
	/**
	 * 活动渠道
	 */
	private String salemode;
	
	/**
	 * 网站名称
	 */
	private String wzmc;
	
	/**
	 * 购车时间
	 */
	private String ordered;
	
	/**
	 * 车型
	 */
	private String mdsename;
	
	/**
	 * 品牌
	 */
	private String brandname;
	
	/**
	 * 发票金额
	 */
	private String invoam;
	
	/**
	 * 正式发票开票时间
	 */
	private String acctime;
	
	/**
	 * 办理发票人ID
	 */
	private String applidique;
	
	/**
	 * 现场是否拍照
	 */
	private String sfimg;
	
	/**
	 * 信息类型
	 */
	private String infotype;
	
	/**
	 * 系统数据类型
	 */
	private String xtsjlx;
	
	/**
	 * 导入时间
	 */
	private String regtime ;
	
	/**
	 * 处理状态     1临时    2正式(本地)     4寄到客户   5:现场渠道
	 */
	private String clzt;
	
	/**
	 * 校验研究院发票状态  0初始值   1正式
	 */
	private String jhzt;
	
	/**
	 * 是否补码
	 */
	private String sfbm;
	
	/**
	 * 是否测试途胜案例 1:0非
	 */
	private String sftwts;
	
	/**
	 * 是否已反馈
	 */
	private String sffk;
	
	/**
	 * 内部序号
	 */
	private String nbxh;
	
	/**
	 * 发票图的类型   1:票据 2:系统截图 3:其他
	 */
	private String tdlx;
	
	/**
	 * 地区代码
	 */
	private String dqdm;
	
	/**
	 * 渠道
	 */
	private String qd;
	
	/**
	 * 消费品厂
	 */
	private String xfpt;
	
	/**
	 * 消费品 单号(如果有)
	 */
	private String typespf;
	
	/**
	 * 消费品 联系方式
	 */
	private String tel;

	/**
	 * The xfpt, typespf and tel accessors come first in the class even though their fields are
	 * declared last. This order does not affect serialization, which matches fields by name.
	 */
	public String getXfpt() {
		return xfpt;
	}

	public void setXfpt(String xfpt) {
		this.xfpt = xfpt;
	}

	public String getTypespf() {
		return typespf;
	}

	public void setTypespf(String typespf) {
		this.typespf = typespf;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * A static accessor for the constant. Java serialization reads the private field directly and
	 * does not call this method.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCasebh() {
		return casebh;
	}

	public void setCasebh(String casebh) {
		this.casebh = casebh;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Takes any String; no set of allowed values is enforced.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRevetel() {
		return revetel;
	}

	public void setRevetel(String revetel) {
		this.revetel = revetel;
	}

	public String getReveaddr() {
		return reveaddr;
	}

	public void setReveaddr(String reveaddr) {
		this.reveaddr = reveaddr;
	}

	public String getCerno() {
		return cerno;
	}

	/**
	 * Stored as given, with no format or checksum check.
	 */
	public void setCerno(String cerno) {
		this.cerno = cerno;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public String getInvopt() {
		return invopt;
	}

	public void setInvopt(String invopt) {
		this.invopt = invopt;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getSalemode() {
		return salemode;
	}

	public void setSalemode(String salemode) {
		this.salemode = salemode;
	}

	public String getWzmc() {
		return wzmc;
	}

	public void setWzmc(String wzmc) {
		this.wzmc = wzmc;
	}

	public String getOrdered() {
		return ordered;
	}

	public void setOrdered(String ordered) {
		this.ordered = ordered;
	}

	public String getMdsename() {
		return mdsename;
	}

	public void setMdsename(String mdsename) {
		this.mdsename = mdsename;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	/**
	 * Returns the amount as the stored String. Any arithmetic needs parsing by the caller, and a
	 * null or non-numeric value is not caught here.
	 */
	public String getInvoam() {
		return invoam;
	}

	public void setInvoam(String invoam) {
		this.invoam = invoam;
	}

	public String getAcctime() {
		return acctime;
	}

	public void setAcctime(String acctime) {
		this.acctime = acctime;
	}

	public String getApplidique() {
		return applidique;
	}

	public void setApplidique(String applidique) {
		this.applidique = applidique;
	}

	public String getSfimg() {
		return sfimg;
	}

	public void setSfimg(String sfimg) {
		this.sfimg = sfimg;
	}

	public String getInfotype() {
		return infotype;
	}

	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getXtsjlx() {
		return xtsjlx;
	}

	public void setXtsjlx(String xtsjlx) {
		this.xtsjlx = xtsjlx;
	}

	/**
	 * The codes documented for this clzt (1, 2, 4, 5) are not the same set as the ones documented
	 * on CaseItem's clzt. A value from one class cannot be read with the other class's table.
	 */
	public String getClzt() {
		return clzt;
	}

	public void setClzt(String clzt) {
		this.clzt = clzt;
	}

	/**
	 * Compare as strings, for example "1".equals(getJhzt()); a null jhzt matches neither
	 * documented state.
	 */
	public String getJhzt() {
		return jhzt;
	}

	public void setJhzt(String jhzt) {
		this.jhzt = jhzt;
	}

	public String getSfbm() {
		return sfbm;
	}

	public void setSfbm(String sfbm) {
		this.sfbm = sfbm;
	}

	/**
	 * Stored as a String flag; nothing here turns it into a boolean.
	 */
	public String getSftwts() {
		return sftwts;
	}

	public void setSftwts(String sftwts) {
		this.sftwts = sftwts;
	}

	public String getSffk() {
		return sffk;
	}

	public void setSffk(String sffk) {
		this.sffk = sffk;
	}

	public String getNbxh() {
		return nbxh;
	}

	public void setNbxh(String nbxh) {
		this.nbxh = nbxh;
	}

	/**
	 * Only 1, 2 and 3 are documented; any other value passes through unchecked.
	 */
	public String getTdlx() {
		return tdlx;
	}

	public void setTdlx(String tdlx) {
		this.tdlx = tdlx;
	}

	public String getDqdm() {
		return dqdm;
	}

	public void setDqdm(String dqdm) {
		this.dqdm = dqdm;
	}

	public String getQd() {
		return qd;
	}

	public void setQd(String qd) {
		this.qd = qd;
	}


}
