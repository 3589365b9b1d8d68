/*
 * Holds the VIP purchase options: an intro text and a list of VipCategory entries, each with an
 * id, price, time length, time type and VIP type. All values are kept as strings and are only
 * stored and returned, so any parsing of price or duration happens outside these classes.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class VipListResultBean {

    private String intro;
    /**
     * May be null when unset; toString prints the list through each VipCategory's own toString.
     */
    private List<VipCategory> vipCategoryResponseList;

    @Override
    public String toString() {
        return "VipListResultBean{" +
                "intro='" + intro + '\'' +
                ", vipCategoryResponseList=" + vipCategoryResponseList +
                '}';
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<VipCategory> getVipCategoryResponseList() {
        return vipCategoryResponseList;
    }

    public void setVipCategoryResponseList(List<VipCategory> vipCategoryResponseList) {
        this.vipCategoryResponseList = vipCategoryResponseList;
    }

    /**
     * Non-static inner class: every VipCategory keeps a hidden reference to its enclosing
     * VipListResultBean, and building one directly needs an outer instance, as in outer.new
     * VipCategory().
     */
    public class VipCategory{

        private String categoryId;
        private String price;
        private String timeLength;
        private String timeType;
        private String vipType;

        @Override
        public String toString() {
            // Prints all five fields in single quotes; a null field prints as 'null', which cannot
            // be told apart from the literal text null.
            return "VipCategory{" +
                    "categoryId='" + categoryId + '\'' +
                    ", price='" + price + '\'' +
                    ", timeLength='" + timeLength + '\'' +
                    ", timeType='" + timeType + '\'' +
                    ", vipType='" + vipType + '\'' +
                    '}';
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTimeLength() {
            return timeLength;
        }

        public void setTimeLength(String timeLength) {
            this.timeLength = timeLength;
        }

        public String getTimeType() {
            return timeType;
        }

        public void setTimeType(String timeType) {
            this.timeType = timeType;
        }

        public String getVipType() {
            return vipType;
        }

        public void setVipType(String vipType) {
            this.vipType = vipType;
        }
    }
}
