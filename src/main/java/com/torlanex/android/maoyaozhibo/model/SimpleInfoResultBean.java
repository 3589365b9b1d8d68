/*
 * Carries a page count and a list of entries. Each entry has a title, two URLs, a time String and
 * an int content type.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class SimpleInfoResultBean {

    private int totalPageCount;
    private List<SimpleInfoValueBean> value;

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<SimpleInfoValueBean> getValue() {
        return value;
    }

    public void setValue(List<SimpleInfoValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested class, so entries can be created on their own.
     */
    public static class SimpleInfoValueBean {

        private String title;
        private String purl;
        private String turl;
        private String time;
        /**
         * Primitive int, so it is 0 when the value is never set.
         */
        private int contentType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPurl() {
            return purl;
        }

        public void setPurl(String purl) {
            this.purl = purl;
        }

        public String getTurl() {
            return turl;
        }

        public void setTurl(String turl) {
            this.turl = turl;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }
    }
}
