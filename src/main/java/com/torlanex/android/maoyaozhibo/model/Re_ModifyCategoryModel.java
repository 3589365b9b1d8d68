/*
 * Holds a user id and a list of category id Strings. The setter keeps the caller's list instance.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_ModifyCategoryModel {

    private String userId;
    private List<String> categoryId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(List<String> categoryId) {
        this.categoryId = categoryId;
    }
}
