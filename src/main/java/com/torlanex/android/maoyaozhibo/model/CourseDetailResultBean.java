package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

/**
 * Holds the detail of one course as private fields with matching getters and setters and no logic.
 * Fields mix primitives, which default to 0 or false, with boxed Integers and objects, which stay
 * null until set.
 */
public class CourseDetailResultBean {

    private String userId;
    private String nickName;
    private String avatar;
    /**
     * type is a primitive int and reads 0 when never set.
     */
    private int type;
    private String title;
    private String purl;
    private String columnName;
    private String popularity;
    private String startTime;
    /**
     * price and proportion are kept as text, so arithmetic on them needs parsing first.
     */
    private String price;
    private String proportion;
    private boolean useVip;
    private boolean freeSignUp;
    /**
     * isPurchased is an int rather than a boolean; this class gives no meaning to its values.
     */
    private int isPurchased;
    /**
     * status, classStatus and recordStatus are Integer, so they can be null, and unboxing a null
     * one into an int throws NullPointerException.
     */
    private Integer status;
    private Integer classStatus;
    private Integer recordStatus;
    private String recordId;
    private String liveRoomId;
    private String videoAddress;
    /**
     * Both lists are null until set, and their getters return the stored list itself, not a copy.
     */
    private List<String> columnIdList;
    private List<Re_RichTextBean> richTextList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProportion() {
        return proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public boolean isUseVip() {
        return useVip;
    }

    public void setUseVip(boolean useVip) {
        this.useVip = useVip;
    }

    public boolean isFreeSignUp() {
        return freeSignUp;
    }

    public void setFreeSignUp(boolean freeSignUp) {
        this.freeSignUp = freeSignUp;
    }

    /**
     * Named like a boolean getter but returns the raw int as stored.
     */
    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getClassStatus() {
        return classStatus;
    }

    public void setClassStatus(Integer classStatus) {
        this.classStatus = classStatus;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getVideoAddress() {
        return videoAddress;
    }

    public void setVideoAddress(String videoAddress) {
        this.videoAddress = videoAddress;
    }

    public List<String> getColumnIdList() {
        return columnIdList;
    }

    public void setColumnIdList(List<String> columnIdList) {
        this.columnIdList = columnIdList;
    }

    public List<Re_RichTextBean> getRichTextList() {
        return richTextList;
    }

    public void setRichTextList(List<Re_RichTextBean> richTextList) {
        this.richTextList = richTextList;
    }
}
