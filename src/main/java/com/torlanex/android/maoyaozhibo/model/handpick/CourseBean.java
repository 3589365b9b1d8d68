/*
 * Holds a course's id, owner user id, title and cover, all as Strings.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

public class CourseBean {

    private String id;
    /**
     * userId links the course to a user. ArtistBean instead nests its courses in courseInfoList.
     */
    private String userId;
    private String title;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
