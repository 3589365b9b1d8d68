/*
 * Holds the data of one agent record as private fields with matching getters and setters and no
 * other logic. Values come back exactly as they were set: strings stay null and ints stay 0 until
 * assigned.
 */
package com.torlanex.android.maoyaozhibo.model;

public class AgentBean {

    private String id;
    private String username;
    private String name;
    private String nickname;
    private String remark;
    /**
     * amount is stored as text rather than a number, so any parsing or formatting is left to the
     * caller.
     */
    private String amount;
    private String code;
    /**
     * The three counts are plain ints, so a missing value can't be told apart from a real 0.
     */
    private int count;
    private int courseCount;
    private int columnCount;
    private int loginType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
