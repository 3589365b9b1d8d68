/*
 * Holds an id and an avatar URL, both Strings.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

public class BannerBean {

    private String id;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
