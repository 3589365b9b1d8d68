/*
 * Pairs a reference id with an int type. The type defaults to 0 when it is never set.
 */
package com.torlanex.android.maoyaozhibo.model;

public class Re_ApplyModel {

    private String referenceId;
    private int type;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
