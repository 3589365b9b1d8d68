/*
 * Holds an artist's id, nickname, avatar URL, attention value and a list of CourseBean entries.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

import java.util.List;

public class ArtistBean {

    private String id;
    /**
     * The field is spelled nickname here, so its accessors are getNickname and setNickname, not
     * getNickName.
     */
    private String nickname;
    private String avatarUrl;
    private String attention;
    /**
     * Null until set, and kept as the caller's list instance.
     */
    private List<CourseBean> courseInfoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public List<CourseBean> getCourseInfoList() {
        return courseInfoList;
    }

    public void setCourseInfoList(List<CourseBean> courseInfoList) {
        this.courseInfoList = courseInfoList;
    }
}
