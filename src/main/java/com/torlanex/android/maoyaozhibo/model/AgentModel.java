/*
 * Holds the data of one agent entry as private string fields with matching getters and setters. It
 * has no logic, and every field is null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class AgentModel {

    private String id;
    private String userName;
    private String nickName;
    private String msg;
    /**
     * money is text, not a numeric type, so callers do their own parsing.
     */
    private String money;
    private String detailOne;
    private String detailTwo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDetailOne() {
        return detailOne;
    }

    public void setDetailOne(String detailOne) {
        this.detailOne = detailOne;
    }

    public String getDetailTwo() {
        return detailTwo;
    }

    public void setDetailTwo(String detailTwo) {
        this.detailTwo = detailTwo;
    }
}
