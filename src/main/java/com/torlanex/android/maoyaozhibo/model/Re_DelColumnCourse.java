/*
 * Holds a column id and a list of course ids. It has the same shape as Re_AddCourseModel, and its
 * list is stored as the caller's instance.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_DelColumnCourse {

    private String columnId;
    private List<String> courseIdList;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public List<String> getCourseIdList() {
        return courseIdList;
    }

    public void setCourseIdList(List<String> courseIdList) {
        this.courseIdList = courseIdList;
    }
}
