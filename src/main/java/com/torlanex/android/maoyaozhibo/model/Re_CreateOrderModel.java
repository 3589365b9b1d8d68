/*
 * Holds the body and subject text plus a list of item entries. Each OrderItemInfo carries an
 * amount, a reference id, a category id and an int type.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_CreateOrderModel {

    private String body;
    private String subject;
    /**
     * Null until set, and stored by reference.
     */
    private List<OrderItemInfo> orderItemInfoList;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<OrderItemInfo> getOrderItemInfoList() {
        return orderItemInfoList;
    }

    public void setOrderItemInfoList(List<OrderItemInfo> orderItemInfoList) {
        this.orderItemInfoList = orderItemInfoList;
    }

    /**
     * Static nested class, so items can be built without an outer instance and added to the list.
     */
    public static class OrderItemInfo {

        /**
         * The amount is a String, so any sum across items needs an explicit parse.
         */
        private String amount;
        private String referenceId;
        private String categoryId;
        /**
         * Primitive int, so it is 0 when never set.
         */
        private int type;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
