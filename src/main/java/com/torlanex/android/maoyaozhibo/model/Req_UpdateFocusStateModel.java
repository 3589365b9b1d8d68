/*
 * Pairs a user id with a type. Both are Strings and null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Req_UpdateFocusStateModel {

    private String userId;
    private String type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
