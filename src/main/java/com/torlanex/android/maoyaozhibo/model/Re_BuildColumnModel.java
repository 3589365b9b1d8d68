/*
 * Collects the fields sent to publish a column: included course ids, price, proportion, purl,
 * title, a list of Re_RichTextBean blocks and a VIP flag. Everything is a plain holder except
 * useVip, whose getter and setter both turn null into false.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

/**
 * Description: <发布专栏>
 */
public class Re_BuildColumnModel {

    /**
     * courseIdList : ["string"]
     * price : string
     * proportion : string
     * purl : string
     * richTextList : [{"context":"string","id":"string","type":0}]
     * title : string
     * useVip : true
     */


    @Override
    public String toString() {
        // Prints both lists through their own toString, so each rich-text entry appears in its
        // RichTextBean{...} form.
        return "Re_BuildColumnModel{" +
                "courseIdList=" + courseIdList +
                ", price='" + price + '\'' +
                ", proportion='" + proportion + '\'' +
                ", purl='" + purl + '\'' +
                ", richTextList=" + richTextList +
                ", title='" + title + '\'' +
                ", useVip=" + useVip +
                '}';
    }

    private List<String> courseIdList;
    /**
     * price and proportion are kept as strings, so any numeric check happens outside this class.
     */
    private String price;
    private String proportion;
    private String purl;
    private List<Re_RichTextBean> richTextList;
    private String title;
    private Boolean useVip;

    public List<String> getCourseIdList() {
        return courseIdList;
    }

    public void setCourseIdList(List<String> courseIdList) {
        this.courseIdList = courseIdList;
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

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public List<Re_RichTextBean> getRichTextList() {
        return richTextList;
    }

    public void setRichTextList(List<Re_RichTextBean> richTextList) {
        this.richTextList = richTextList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unboxes safely: a field that was never set (still null) reads as false instead of throwing
     * NullPointerException.
     */
    public boolean isUseVip() {
        return useVip == null ? false : useVip;
    }

    /**
     * Normalises null to false, so after any call to this setter the field is non-null; for
     * example setUseVip(null) followed by isUseVip() gives false.
     */
    public void setUseVip(Boolean useVip) {
        this.useVip = useVip == null ? false : useVip;
    }
}
