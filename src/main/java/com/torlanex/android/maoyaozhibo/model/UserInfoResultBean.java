/*
 * Holds a user's profile, invitation state, roles and status. Each accessor reads or replaces one
 * field.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class UserInfoResultBean {

    private String userId;
    private String nickName;
    private String avatarUrl;
    private String intro;
    private String invitationCode;
    /**
     * Primitive boolean, so it is false when never set, whatever invitationCode holds.
     */
    private boolean bindInvitationCode;
    /**
     * Null until set. The setter keeps the caller's list instance.
     */
    private List<String> roles;
    /**
     * Boxed Integer, so it is null until set, and unboxing it then throws NullPointerException.
     */
    private Integer status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public boolean isBindInvitationCode() {
        return bindInvitationCode;
    }

    public void setBindInvitationCode(boolean bindInvitationCode) {
        this.bindInvitationCode = bindInvitationCode;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
