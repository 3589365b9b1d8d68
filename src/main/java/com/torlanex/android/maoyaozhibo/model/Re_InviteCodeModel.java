/*
 * Holds one code String, which is null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_InviteCodeModel {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
