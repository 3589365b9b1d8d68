/*
 * Holds a course's editable fields and can be written to and rebuilt from an Android Parcel. It
 * can therefore be passed between components, for example in an Intent. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is the hook Android uses to call that constructor. Any field added to one side must be added to
 * the other at the same position.
 */
package com.torlanex.android.maoyaozhibo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Re_EditCourseModel implements Parcelable {

    private String id;
    private String title;
    private String purl;
    private String startTime;
    private String key;
    private String price;
    private String proportion;
    private boolean useVip;
    private List<String> columnIdList;
    private List<Re_RichTextBean> richTextList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    /**
     * This constructor has to be declared by hand. Declaring the Parcel constructor removes the
     * implicit no-argument one.
     */
    public Re_EditCourseModel() {
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor exactly. A swap
        // would load each value into the wrong field, because the Parcel has no names.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.purl);
        dest.writeString(this.startTime);
        dest.writeString(this.key);
        dest.writeString(this.price);
        dest.writeString(this.proportion);
        // A Parcel has no boolean write here, so true is written as 1 and false as 0. It is read
        // back as readByte() != 0.
        dest.writeByte(this.useVip ? (byte) 1 : (byte) 0);
        // A null list is written as a marker, so createStringArrayList and createTypedArrayList
        // give back null rather than an empty list.
        dest.writeStringList(this.columnIdList);
        dest.writeTypedList(this.richTextList);
    }

    protected Re_EditCourseModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.purl = in.readString();
        this.startTime = in.readString();
        this.key = in.readString();
        this.price = in.readString();
        this.proportion = in.readString();
        this.useVip = in.readByte() != 0;
        this.columnIdList = in.createStringArrayList();
        // This needs Re_RichTextBean to provide a CREATOR to rebuild each element.
        this.richTextList = in.createTypedArrayList(Re_RichTextBean.CREATOR);
    }

    /**
     * The field must be public, static, final and named CREATOR, because that is the name Android
     * looks up when it unparcels the class.
     */
    public static final Creator<Re_EditCourseModel> CREATOR = new Creator<Re_EditCourseModel>() {
        @Override
        public Re_EditCourseModel createFromParcel(Parcel source) {
            return new Re_EditCourseModel(source);
        }

        @Override
        public Re_EditCourseModel[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Re_EditCourseModel[size];
        }
    };
}
