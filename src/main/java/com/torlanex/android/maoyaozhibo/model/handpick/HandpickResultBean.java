/*
 * Plain data holder for the handpick page result: a url, a banner list, three course lists, an
 * artist list and a modules list, each read and replaced through a getter and setter pair with no
 * checks.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

import java.util.List;

/**
 * 精选页面 数据 model
 */
public class HandpickResultBean {

    private String url;
    /**
     * Every list field stays null until its setter runs; setters store the given list reference
     * and getters hand back that same reference, so a change made through one is seen through the
     * other.
     */
    private List<BannerBean> bannerList;//Banner List
    private List<CourseBean> freeCourseList;//免费好课 list
    private List<CourseBean> hotCourseList; //热门直播 list
    private List<CourseBean> liveCourseList;//直播预告 list
    private List<ArtistBean> artistList; //明星艺术家
    private List<ModulesBean> modulesList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<CourseBean> getFreeCourseList() {
        return freeCourseList;
    }

    public void setFreeCourseList(List<CourseBean> freeCourseList) {
        this.freeCourseList = freeCourseList;
    }

    public List<CourseBean> getHotCourseList() {
        return hotCourseList;
    }

    public void setHotCourseList(List<CourseBean> hotCourseList) {
        this.hotCourseList = hotCourseList;
    }

    public List<CourseBean> getLiveCourseList() {
        return liveCourseList;
    }

    public void setLiveCourseList(List<CourseBean> liveCourseList) {
        this.liveCourseList = liveCourseList;
    }

    public List<ArtistBean> getArtistList() {
        return artistList;
    }

    public void setArtistList(List<ArtistBean> artistList) {
        this.artistList = artistList;
    }

    public List<ModulesBean> getModulesList() {
        return modulesList;
    }

    public void setModulesList(List<ModulesBean> modulesList) {
        this.modulesList = modulesList;
    }

    /**
     * The text lists the banner, the three course lists and the artist list; url and modulesList
     * do not appear in it, and a list that was never set prints as null.
     */
    @Override
    public String toString() {
        return "HandpickResultBean{" +
                "bannerList=" + bannerList +
                ", freeCourseList=" + freeCourseList +
                ", hotCourseList=" + hotCourseList +
                ", liveCourseList=" + liveCourseList +
                ", artistList=" + artistList +
                '}';
    }
}
