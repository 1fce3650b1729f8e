/*
 * Holds app-wide constants: case type codes passed under the "TYPE" bundle key, anonymous or
 * signed report modes, the preferences name, button-action keys, the log tag, and server request
 * paths.
 */
package com.gartezo.android.base;

/**
 * 常量定义
 */
public class Constants {

    /**
     * 案件上传类型--投诉
     */
    public static final int CASE_TYPE_INVOPT = 1;
    /**
     * 案件上传类型--涉嫌骗子
     */
    public static final int CASE_TYPE_REPORT = 2;


    /**
     * 报告举报的方式--匿名
     */
    public static final int REPORT_TYPE_ANON = 0;
    /**
     * 报告举报的方式--署名
     */
    public static final int REPORT_TYPE_NAME = 1;

    /**
     * 系统缓存
     */
    public static final String PREFERENCE_NAME = "appPreference";

    /**
     * 系统按钮行为监听--后退标记
     */
    public static final String KEY_BUTTON_BACK = "back";

    /**
     * 系统按钮行为监听--下一步标记
     */
    public static final String KEY_BUTTON_NEXT = "next";

    /**
     * Log标签
     */
    public static final String TAG_LOG = "HZIC";

    /**
     * Paths are relative, with no host or leading slash, so a base address must be joined to them
     * before a request.
     */
    public static final String URL_LOGIN = "user/login.do";
    public static final String URL_USER_MODIFY = "user/modify.do";
    public static final String URL_USER_REGIST = "user/regist.do";
    public static final String URL_USER_DETAIL = "user/center.do";
    public static final String URL_CASE_LIST = "case/listQuery.do";
    public static final String URL_CASE_DETAIL = "case/preciseQuery.do";
    public static final String URL_CASE_SUBMIT = "case/submit.do";
    public static final String URL_CASE_FILE_UPLOAD = "case/fileUpload.do";
    public static final String URL_CASE_IS_MSG = "pushMsg/checkUnreadMsg.do";
    public static final String URL_CASE_MSG = "pushMsg/getMsgList.do";
    public static final String URL_CHANGE_PWD = "user/reset.do";
    /**
     * Same path as URL_CASE_IS_MSG, so both names reach one endpoint.
     */
    public static final String URL_MESSAGE_NUM = "pushMsg/checkUnreadMsg.do";

    /**
     * Same path as URL_CHANGE_PWD.
     */
    public static final String URL_USER_RESET = "user/reset.do";
    public static final String CAP_MESSAGE = "user/captchas2.do";
    public static final String CAP_TCHAS = "user/captchas.do";
    public static final String CHECK_RESET = "user/checkAndReset.do";

    public static final String FIRST_LOGIN = "begin/getBeginData.do";
    public static final String XIAO_FEI = "xfdt/getXfdtxx.do";//消费动态列表
    public static final String XIAO_FEI_DT = "xfdt/getXfdtDT.do";//消费动态详情
    // 查询1.1：法律
    public static final String SEARCH1_1 = "law/getLawXx.do";

    //查询1.2：企业信息 查询
    public static final String SEARCH1_2_1 = "qyxx/getQyxx.do";
    public static final String GET_VERSION = "sys/getVersion.do";
}
