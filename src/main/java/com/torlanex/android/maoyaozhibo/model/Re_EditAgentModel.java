/*
 * Holds a proUserId, a password and a remark as plain Strings.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_EditAgentModel {

    private String proUserId;
    /**
     * The password is held as a plain String for as long as the object lives. The getter returns
     * it unchanged.
     */
    private String password;
    private String remark;

    public String getProUserId() {
        return proUserId;
    }

    public void setProUserId(String proUserId) {
        this.proUserId = proUserId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
