/*
 * Holds a card id and a user id as strings that are null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class AwakeVipCardModel {

    private String cardId;
    private String userId;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
