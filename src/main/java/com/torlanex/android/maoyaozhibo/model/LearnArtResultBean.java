/*
 * Carries a page count and a list of user entries. Each entry holds ids, a nickname, an avatar
 * URL, an intro, a status and two flags. Accessors only read or replace fields, so a list passed
 * to setValue is kept as the same instance.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class LearnArtResultBean {

    /**
     * Defaults to 0 until set.
     */
    private int totalPageCount;
    private List<LearnArtValueBean> value;

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<LearnArtValueBean> getValue() {
        return value;
    }

    public void setValue(List<LearnArtValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested class, so it can be created on its own.
     */
    public static class LearnArtValueBean {

        private String id;
        private String userId;
        private String nickName;
        private String avatarUrl;
        private String intro;
        /**
         * Boxed Integer, so it is null until set.
         */
        private Integer status;
        /**
         * Boxed Boolean, so it can be null, unlike certification. An unset value unboxed in a
         * condition throws NullPointerException.
         */
        private Boolean banner;
        /**
         * Primitive boolean, so it is false until set. Its getter follows the isX form rather than
         * getX.
         */
        private boolean certification;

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

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Boolean getBanner() {
            return banner;
        }

        public void setBanner(Boolean banner) {
            this.banner = banner;
        }

        public boolean isCertification() {
            return certification;
        }

        public void setCertification(boolean certification) {
            this.certification = certification;
        }
    }
}
