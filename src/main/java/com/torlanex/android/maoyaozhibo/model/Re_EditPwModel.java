/*
 * Holds an old and a new password as plain Strings. There is no check that they differ or are
 * non-empty.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_EditPwModel {

    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
