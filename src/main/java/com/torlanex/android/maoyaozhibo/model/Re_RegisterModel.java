/*
 * Holds a username, a password, a remark and a role list as plain fields. It has the same fields
 * as Re_RegisterModel2 plus roleList.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_RegisterModel {

    private String username;
    private String password;
    private String remark;
    /**
     * Null until set, and kept as the caller's instance.
     */
    private List<String> roleList;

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

    public List<String> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<String> roleList) {
        this.roleList = roleList;
    }
}
