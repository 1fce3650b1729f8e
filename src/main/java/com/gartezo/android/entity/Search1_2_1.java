/*
 * One class serves as both envelope and record. ret, msg and data sit beside the record's own
 * String fields, and data holds further Search1_2_1 instances, so a single object can carry a list
 * of records of its own type. Nothing is filled in or checked here, so every field is null until
 * it is set.
 */
package com.gartezo.android.entity;

import java.io.Serializable;
import java.util.List;

public class Search1_2_1 implements Serializable {

    /**
     * Kept as a raw String with no success check, unlike HttpResult, which treats only "0" as
     * success.
     */
    private String ret;
    private String msg;
    /**
     * The record fields from here on are plain Strings with no validation or conversion.
     */
    private String nbxh;
    private String zch;
    private String qymc;
    private String zs;
    private String dh;
    private String fddbr;
    private String sfzjhm;
    private String qylx;
    private String hy;
    private String zczb;
    private String jyfw;
    private String hzrq;
    private String hzjg;
    private String clrq;
    private String djjg;
    private String jyqsrq;
    private String jyjzrq;
    private String type;
    private String anothername;
    private String szpt;
    private String iszxclqy;

    /**
     * Each element is itself a Search1_2_1, so an element may have its own ret, msg or data set.
     * Serializing an instance also requires the List implementation stored here to be
     * Serializable.
     */
    private List<Search1_2_1> data;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this object.
     */
    public List<Search1_2_1> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference. Null is accepted, and getData then returns null.
     */
    public void setData(List<Search1_2_1> data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNbxh() {
        return nbxh;
    }

    public void setNbxh(String nbxh) {
        this.nbxh = nbxh;
    }

    public String getZch() {
        return zch;
    }

    public void setZch(String zch) {
        this.zch = zch;
    }

    public String getQymc() {
        return qymc;
    }

    public void setQymc(String qymc) {
        this.qymc = qymc;
    }

    public String getZs() {
        return zs;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public String getDh() {
        return dh;
    }

    public void setDh(String dh) {
        this.dh = dh;
    }

    public String getFddbr() {
        return fddbr;
    }

    public void setFddbr(String fddbr) {
        this.fddbr = fddbr;
    }

    public String getSfzjhm() {
        return sfzjhm;
    }

    public void setSfzjhm(String sfzjhm) {
        this.sfzjhm = sfzjhm;
    }

    public String getQylx() {
        return qylx;
    }

    public void setQylx(String qylx) {
        this.qylx = qylx;
    }

    public String getHy() {
        return hy;
    }

    public void setHy(String hy) {
        this.hy = hy;
    }

    public String getZczb() {
        return zczb;
    }

    public void setZczb(String zczb) {
        this.zczb = zczb;
    }

    public String getJyfw() {
        return jyfw;
    }

    public void setJyfw(String jyfw) {
        this.jyfw = jyfw;
    }

    public String getHzrq() {
        return hzrq;
    }

    public void setHzrq(String hzrq) {
        this.hzrq = hzrq;
    }

    public String getHzjg() {
        return hzjg;
    }

    public void setHzjg(String hzjg) {
        this.hzjg = hzjg;
    }

    public String getClrq() {
        return clrq;
    }

    public void setClrq(String clrq) {
        this.clrq = clrq;
    }

    public String getDjjg() {
        return djjg;
    }

    public void setDjjg(String djjg) {
        this.djjg = djjg;
    }

    public String getJyqsrq() {
        return jyqsrq;
    }

    public void setJyqsrq(String jyqsrq) {
        this.jyqsrq = jyqsrq;
    }

    public String getJyjzrq() {
        return jyjzrq;
    }

    public void setJyjzrq(String jyjzrq) {
        this.jyjzrq = jyjzrq;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnothername() {
        return anothername;
    }

    public void setAnothername(String anothername) {
        this.anothername = anothername;
    }

    public String getSzpt() {
        return szpt;
    }

    public void setSzpt(String szpt) {
        this.szpt = szpt;
    }

    public String getIszxclqy() {
        return iszxclqy;
    }

    public void setIszxclqy(String iszxclqy) {
        this.iszxclqy = iszxclqy;
    }
}
