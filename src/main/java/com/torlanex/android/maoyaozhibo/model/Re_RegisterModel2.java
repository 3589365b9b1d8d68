/*
 * Holds a username, a password and a remark. It is Re_RegisterModel without the role list.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_RegisterModel2 {

    private String username;
    private String password;
    private String remark;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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
