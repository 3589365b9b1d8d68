/*
 * Holds only a list of course ids, stored by reference and null until set.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class Re_DelCourseModel {

    private List<String> courseIdList;

    public List<String> getCourseIdList() {
        return courseIdList;
    }

    public void setCourseIdList(List<String> courseIdList) {
        this.courseIdList = courseIdList;
    }
}
