/*
 * Carries a page count and a list of course entries. The nested class holds each course's id,
 * title, cover, column, start time, apply count and price as plain fields. Every setter stores
 * what it is given, so a list passed to setValue is kept by reference and later changes by the
 * caller show through.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class CreatedCourseResultBean {

    /**
     * Defaults to 0 until set.
     */
    private int totalPageCount;
    private List<CreatedCourseValueBean> value;

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<CreatedCourseValueBean> getValue() {
        return value;
    }

    public void setValue(List<CreatedCourseValueBean> value) {
        this.value = value;
    }

    /**
     * Static nested class, so entries can be created without an outer instance.
     */
    public static class CreatedCourseValueBean {

        private String id;
        private String title;
        private String cover;
        private String column;
        private String startTime;
        /**
         * Boxed Integer, so it is null until set, and unboxing a null into an int throws
         * NullPointerException.
         */
        private Integer applyCount;
        /**
         * Price is kept as a String, not a number, so any arithmetic needs an explicit parse.
         */
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public Integer getApplyCount() {
            return applyCount;
        }

        public void setApplyCount(Integer applyCount) {
            this.applyCount = applyCount;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
