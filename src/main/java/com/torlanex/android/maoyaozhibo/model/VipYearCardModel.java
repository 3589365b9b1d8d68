/*
 * Holds one VIP year card record as four strings, id, cardId, awakeUserNickName and awakeTime,
 * each only stored and returned with no checks.
 */
package com.torlanex.android.maoyaozhibo.model;

public class VipYearCardModel {

    private String id;
    private String cardId;
    private String awakeUserNickName;
    /**
     * Kept as raw text, so this class assumes no date format.
     */
    private String awakeTime;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAwakeUserNickName() {
        return awakeUserNickName;
    }

    public void setAwakeUserNickName(String awakeUserNickName) {
        this.awakeUserNickName = awakeUserNickName;
    }

    public String getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(String awakeTime) {
        this.awakeTime = awakeTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
