package com.torlanex.android.maoyaozhibo.model;

/**
 * Holds one artist entry as private fields with matching getters and setters and no logic. Strings
 * are null, ints are 0 and booleans are false until set.
 */
public class ArtistModel {

    /**
     * headType and status are bare ints; this class gives no meaning to their values.
     */
    private int headType;
    private String id;
    private String imgUrl;
    private String nameTitle;
    private String des;
    private int status;
    /**
     * Primitive booleans can't be unset, so a missing value reads as false.
     */
    private boolean banner;
    private boolean certification;

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNameTitle() {
        return nameTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBanner() {
        return banner;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }
}
