package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

/**
 * Holds the detail of one column as private fields with matching getters and setters and no logic.
 */
public class ColumnDetailResultBean {

    private String userId;
    private String userName;
    private String name;
    private String cover;
    private String price;
    private String proportion;
    /**
     * version, applyCount and status are Integer, not int, so they read null when never set and
     * unboxing them into an int would throw NullPointerException.
     */
    private Integer version;
    private Integer applyCount;
    private Integer status;
    /**
     * The two flags are primitive booleans and read false when never set.
     */
    private boolean useVip;
    private boolean freeSignUp;
    private List<Re_RichTextBean> richTextList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(Integer applyCount) {
        this.applyCount = applyCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isUseVip() {
        return useVip;
    }

    public void setUseVip(boolean useVip) {
        this.useVip = useVip;
    }

    public boolean isFreeSignUp() {
        return freeSignUp;
    }

    public void setFreeSignUp(boolean freeSignUp) {
        this.freeSignUp = freeSignUp;
    }

    public List<Re_RichTextBean> getRichTextList() {
        return richTextList;
    }

    public void setRichTextList(List<Re_RichTextBean> richTextList) {
        this.richTextList = richTextList;
    }
}
