/*
 * Pairs a String type with a list of user ids. The list is stored as the caller's instance.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_SetBannerModel {

    private String type;
    private List<String> userIdList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }
}
