package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

/**
 * Holds one page of column results: the total page count and that page's entries, with no logic of
 * its own.
 */
public class CommonColumnResultBean {

    private int totalPageCount;
    /**
     * Null until set; the getter returns the stored list itself.
     */
    private List<CommonColumnValueBean> value;

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public List<CommonColumnValueBean> getValue() {
        return value;
    }

    public void setValue(List<CommonColumnValueBean> value) {
        this.value = value;
    }

    /**
     * Holds one entry of the page: strings are null until set, and version and applyCount are
     * Integer, so they can be null as well.
     */
    public static class CommonColumnValueBean {

        private String id;
        private String name;
        private String cover;
        private String price;
        private Integer version;
        private Integer applyCount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public Integer getVersion() {
            return version;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        public Integer getApplyCount() {
            return applyCount;
        }

        public void setApplyCount(Integer applyCount) {
            this.applyCount = applyCount;
        }
    }
}
