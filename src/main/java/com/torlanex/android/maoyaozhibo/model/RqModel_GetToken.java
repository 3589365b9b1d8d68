/*
 * Holds the login fields, including username, password, login type, nickname, cover and a QQ open
 * id. Every field is a String that stays null unless it is set, so one object can carry only the
 * fields a given login type fills.
 */
package com.torlanex.android.maoyaozhibo.model;

public class RqModel_GetToken {

    private String username;
    private String password;
    private String loginType;
    private String nickName;
    private String cover;
    /**
     * Named qqopenId with a lowercase o, so its accessors are getQqopenId and setQqopenId.
     */
    private String qqopenId;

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

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getQqopenId() {
        return qqopenId;
    }

    public void setQqopenId(String qqopenId) {
        this.qqopenId = qqopenId;
    }
}
