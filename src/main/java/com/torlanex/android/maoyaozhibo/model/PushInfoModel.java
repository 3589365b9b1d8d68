/*
 * Holds an id, a count and an amount, and nothing more.
 */
package com.torlanex.android.maoyaozhibo.model;

public class PushInfoModel {

    private String id;
    /**
     * count is an int that defaults to 0, while amount is kept as a String.
     */
    private int count;
    private String amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
