/*
 * Holds the fields of a course being built, including title, type, picture URL, start time, key,
 * price, proportion, a VIP flag, column ids and rich text items. It has the same fields as
 * Re_EditCourseModel, except that it has type where that class has id. It has no Parcelable
 * support.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_BuildCourseModel {

    private String title;
    /**
     * type is a String here, not an int.
     */
    private String type;
    private String purl;
    private String startTime;
    private String key;
    private String price;
    private String proportion;
    /**
     * Primitive boolean, so it is false unless it is set.
     */
    private boolean useVip;
    /**
     * Both lists are null until set, and each setter keeps the caller's instance.
     */
    private List<String> columnIdList;
    private List<Re_RichTextBean> richTextList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public boolean isUseVip() {
        return useVip;
    }

    public void setUseVip(boolean useVip) {
        this.useVip = useVip;
    }

    public List<String> getColumnIdList() {
        return columnIdList;
    }

    public void setColumnIdList(List<String> columnIdList) {
        this.columnIdList = columnIdList;
    }

    public List<Re_RichTextBean> getRichTextList() {
        return richTextList;
    }

    public void setRichTextList(List<Re_RichTextBean> richTextList) {
        this.richTextList = richTextList;
    }
}
