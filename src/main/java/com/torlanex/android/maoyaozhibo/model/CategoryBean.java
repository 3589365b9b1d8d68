package com.torlanex.android.maoyaozhibo.model;

/**
 * Holds one category's id and name, plus a belong flag that reads false until set. It has no
 * logic.
 */
public class CategoryBean {

    private String categoryId;
    private String categoryName;
    private boolean belong;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isBelong() {
        return belong;
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
    }
}
