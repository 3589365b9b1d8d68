/*
 * Carries the editable fields of an existing column, identified by columnId, along with price,
 * proportion, purl, title, a rich-text list and a VIP flag. The class is Parcelable so these
 * fields can be passed between Android components. writeToParcel and the Parcel constructor move
 * the seven fields in one fixed order, and each rich-text entry is handled by Re_RichTextBean's
 * own parcel code.
 */
package com.torlanex.android.maoyaozhibo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description: <编辑专栏>
 */
public class Re_EditColumnModel implements Parcelable {
    private String columnId;
    private String price;
    private String proportion;
    private String purl;
    private List<Re_RichTextBean> richTextList;
    private String title;
    /**
     * Primitive boolean, so it defaults to false and can never be null, unlike the boxed flag in
     * Re_BuildColumnModel.
     */
    private boolean useVip;

    @Override
    public String toString() {
        return "Re_EditColumnModel{" +
                "columnId='" + columnId + '\'' +
                ", price='" + price + '\'' +
                ", proportion='" + proportion + '\'' +
                ", purl='" + purl + '\'' +
                ", richTextList=" + richTextList +
                ", title='" + title + '\'' +
                ", useVip=" + useVip +
                '}';
    }

    /**
     * No-argument constructor for building the model through setters; the protected Parcel
     * constructor is used by CREATOR.
     */
    public Re_EditColumnModel() {
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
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

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public List<Re_RichTextBean> getRichTextList() {
        return richTextList;
    }

    public void setRichTextList(List<Re_RichTextBean> richTextList) {
        this.richTextList = richTextList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUseVip() {
        return useVip;
    }

    public void setUseVip(boolean useVip) {
        this.useVip = useVip;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the reads in the Parcel constructor; adding or moving a field
        // on only one side shifts every later value.
        dest.writeString(this.columnId);
        dest.writeString(this.price);
        dest.writeString(this.proportion);
        dest.writeString(this.purl);
        // writeTypedList writes each entry with Re_RichTextBean.writeToParcel and records a null
        // list as length -1, so a null list comes back null rather than empty.
        dest.writeTypedList(this.richTextList);
        dest.writeString(this.title);
        // The flag travels as one byte: true is written as 1 and false as 0.
        dest.writeByte(this.useVip ? (byte) 1 : (byte) 0);
    }

    protected Re_EditColumnModel(Parcel in) {
        this.columnId = in.readString();
        this.price = in.readString();
        this.proportion = in.readString();
        this.purl = in.readString();
        // Relies on Re_RichTextBean.CREATOR to rebuild each entry, so any change to that class's
        // parcel layout changes what is read here.
        this.richTextList = in.createTypedArrayList(Re_RichTextBean.CREATOR);
        this.title = in.readString();
        // Any non-zero byte reads as true, matching the 1 written for true.
        this.useVip = in.readByte() != 0;
    }

    public static final Creator<Re_EditColumnModel> CREATOR = new Creator<Re_EditColumnModel>() {
        @Override
        public Re_EditColumnModel createFromParcel(Parcel source) {
            return new Re_EditColumnModel(source);
        }

        @Override
        public Re_EditColumnModel[] newArray(int size) {
            return new Re_EditColumnModel[size];
        }
    };
}
