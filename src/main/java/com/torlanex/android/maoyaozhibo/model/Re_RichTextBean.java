/*
 * Represents one block of column rich text, holding a body (context), an id and a type code. It is
 * Parcelable so lists of blocks can travel inside Re_EditColumnModel. The parcel format writes
 * context, then id, then a presence byte that is followed by the type only when the type is set.
 * The Parcel constructor reads these back in the same order.
 */
package com.torlanex.android.maoyaozhibo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Re_RichTextBean implements Parcelable {

    /**
     * context : string
     * id : string
     * type : 0
     */


    @Override
    public String toString() {
        return "RichTextBean{" +
                "context='" + context + '\'' +
                ", id='" + id + '\'' +
                ", type=" + type +
                '}';
    }

    private String context;
    /**
     * Starts as an empty string, so blocks made with either constructor have a non-null id until
     * setId is called.
     */
    private String id = "";
    private Integer type;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException when type was never set or came
     * from a parcel whose presence byte was 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Re_RichTextBean() {
    }

    public Re_RichTextBean(String context, Integer type) {
        this.context = context;
        this.type = type;
    }

    protected Re_RichTextBean(Parcel in) {
        this.context = in.readString();
        this.id = in.readString();
        // A presence byte of 0 means writeToParcel had no type, so no int follows and type stays
        // null.
        if (in.readByte() == 0) {
            type = null;
        } else {
            type = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.context);
        // Null and empty ids are both written as an empty string, so a null id comes back non-null
        // after a round trip.
        if (TextUtils.isEmpty(id)){
            dest.writeString("");
        }else {
            dest.writeString(this.id);
        }

        // The marker byte before the int lets the reader tell null apart from every real value,
        // including 0.
        if (type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.type);
        }
    }

    public static final Creator<Re_RichTextBean> CREATOR = new Creator<Re_RichTextBean>() {
        @Override
        public Re_RichTextBean createFromParcel(Parcel source) {
            return new Re_RichTextBean(source);
        }

        @Override
        public Re_RichTextBean[] newArray(int size) {
            return new Re_RichTextBean[size];
        }
    };
}
