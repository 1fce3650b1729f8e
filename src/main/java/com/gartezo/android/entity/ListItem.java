/*
 * Display data for one list row. The setters return this, so a row can be built in one chained
 * expression.
 */
package com.gartezo.android.entity;

public class ListItem {
    /**
     * 图像资源ID
     */
    private int resId = -1;
    /**
     * 当前Item对应的KEY
     */
    private String key;
    /**
     * 当前ListItem的文本
     */
    private String text;
    /**
     * 文本描述
     */
    private String desc;
    /**
     * 是否需要显示箭头
     */
    private boolean showArrow = true;
    /**
     * Item的高度
     */
    private int height = -1;

    /**
     * Still -1 when no image has been set; this class never checks for that value.
     */
    public int getResId() {
        return resId;
    }

    public ListItem setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ListItem setKey(String key) {
        this.key = key;
        return this;
    }

    public String getText() {
        return text;
    }

    public ListItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Never returns null: a missing description is replaced by "" and stored, so later calls reuse
     * it. Calling setDesc(null) brings back the missing case until the next get.
     */
    public String getDesc() {
        if (desc == null) {
            desc = "";
        }
        return desc;
    }

    public ListItem setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public ListItem setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    /**
     * Stays -1 until setHeight is called.
     */
    public int getHeight() {
        return height;
    }

    public ListItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
