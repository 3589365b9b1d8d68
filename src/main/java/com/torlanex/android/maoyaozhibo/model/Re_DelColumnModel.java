/*
 * Holds only a list of column ids, stored by reference and null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_DelColumnModel {

    private List<String> columnIdList;

    public List<String> getColumnIdList() {
        return columnIdList;
    }

    public void setColumnIdList(List<String> columnIdList) {
        this.columnIdList = columnIdList;
    }
}
