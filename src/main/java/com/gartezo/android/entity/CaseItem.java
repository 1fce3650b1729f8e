/*
 * Plain holder for one case's summary row: case number, invoice code, model, brand, registration
 * time and status. Each is a String with a getter and a setter, and nothing is validated.
 */
package com.gartezo.android.entity;

public class CaseItem {
    /**
     * 案例编号
     */
    private String casebh;
    /**
     * 正式发票代码
     */
    private String invopt;
    /**
     * 车型
     */
    private String mdsename;
    /**
     * 品牌
     */
    private String brandname;
    /**
     * 登记时间
     */
    private String regtime;
    /**
     * 处理状态 0:新建  2或3或4:处理中   5:已寄出 ;
     */
    private String clzt;

    public String getCasebh() {
        return casebh;
    }

    /**
     * Accepts null and the empty string as they are.
     */
    public void setCasebh(String casebh) {
        this.casebh = casebh;
    }

    public String getInvopt() {
        return invopt;
    }

    public void setInvopt(String invopt) {
        this.invopt = invopt;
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

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    /**
     * Returns the stored code unchanged, with no parsing. Codes outside the ones listed on the
     * field, such as "1", come back as they are, and null comes back if the field was never set.
     */
    public String getClzt() {
        return clzt;
    }

    public void setClzt(String clzt) {
        this.clzt = clzt;
    }
}
