/*
 * Carries the display data of one course (text fields, time, price, id, url and a header type) and
 * lets it travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the eight fields in one fixed order. CREATOR is the static entry point Android
 * uses to rebuild instances from that stream.
 */
package com.torlanex.android.maoyaozhibo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程信息
 */

public class CommonCourseModel implements Parcelable {

    public CommonCourseModel() { }
    private String title, subsTitle, desMsg,time, price, id, url;
    /**
     * Defaults to 0 when setHeaderType is never called; the value is stored and parcelled, but
     * this class gives it no meaning.
     */
    private int headerType = 0;

    @Override
    public String toString() {
        // Lists every field except time and headerType, so those two never appear in this text.
        return "CommonCourseModel{" +
                "title='" + title + '\'' +
                ", subsTitle='" + subsTitle + '\'' +
                ", desMsg='" + desMsg + '\'' +
                ", price='" + price + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubsTitle() {
        return subsTitle;
    }

    public void setSubsTitle(String subsTitle) {
        this.subsTitle = subsTitle;
    }

    public String getDesMsg() {
        return desMsg;
    }

    public void setDesMsg(String desMsg) {
        this.desMsg = desMsg;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly, because a Parcel
        // stores no field names; swapping two writeString calls here would silently swap those
        // fields on the receiving side.
        dest.writeString(this.title);
        dest.writeString(this.subsTitle);
        dest.writeString(this.desMsg);
        dest.writeString(this.time);
        dest.writeString(this.price);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeInt(this.headerType);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; the readInt for headerType must
     * stay last, matching the final writeInt.
     */
    protected CommonCourseModel(Parcel in) {
        this.title = in.readString();
        this.subsTitle = in.readString();
        this.desMsg = in.readString();
        this.time = in.readString();
        this.price = in.readString();
        this.id = in.readString();
        this.url = in.readString();
        this.headerType = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<CommonCourseModel> CREATOR = new Creator<CommonCourseModel>() {
        @Override
        public CommonCourseModel createFromParcel(Parcel source) {
            return new CommonCourseModel(source);
        }

        @Override
        public CommonCourseModel[] newArray(int size) {
            return new CommonCourseModel[size];
        }
    };
}
