/*
 * Pairs a user id with a status. The status is a String here, unlike the Integer status in the
 * result beans.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_ModifyArtistModel {

    private String userId;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
