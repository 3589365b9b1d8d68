/*
 * Holds one user's profile fields plus follow state and status. Each accessor reads or replaces a
 * single field with no checks.
 */
package com.torlanex.android.maoyaozhibo.model.Lecturer;

public class UserLiveRoomResultBean {

    private String userId;
    private String nickName;
    private String avatarUrl;
    private String intro;
    /**
     * attention and isAttention are separate fields with separate setters. Nothing here keeps them
     * in step.
     */
    private String attention;
    /**
     * Primitive int, so it is 0 when never set.
     */
    private int isAttention;
    /**
     * Boxed Integer, so it is null until set.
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

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
