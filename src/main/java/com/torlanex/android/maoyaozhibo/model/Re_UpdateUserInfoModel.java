/*
 * Holds a url, a title and an intro String, each null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_UpdateUserInfoModel {

    private String url;
    private String title;
    private String intro;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
