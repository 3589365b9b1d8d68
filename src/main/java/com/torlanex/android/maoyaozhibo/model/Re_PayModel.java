/*
 * Holds an order id and a channel String, both null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_PayModel {

    private String orderId;
    private String channel;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
