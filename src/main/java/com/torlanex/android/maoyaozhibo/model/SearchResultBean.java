/*
 * Groups the three result lists of one search: teachers, columns and courses. Each list reuses the
 * value type of another result bean. The lists are independent and are only stored and returned,
 * never combined or checked.
 */
package com.torlanex.android.maoyaozhibo.model;

import java.util.List;

public class SearchResultBean {
    /**
     * These fields have package-private access, so other classes in this package can read or
     * replace the lists without going through the setters.
     */
    List<LearnArtResultBean.LearnArtValueBean> teacherInfoList;
    List<CommonColumnResultBean.CommonColumnValueBean> columnInfoList;
    List<CommonCourseListResultBean.CommonCourseListValueBean> courseInfoList;

    @Override
    public String toString() {
        return "SearchResultBean{" +
                "teacherInfoList=" + teacherInfoList +
                ", columnInfoList=" + columnInfoList +
                ", courseInfoList=" + courseInfoList +
                '}';
    }

    public List<LearnArtResultBean.LearnArtValueBean> getTeacherInfoList() {
        return teacherInfoList;
    }

    public void setTeacherInfoList(List<LearnArtResultBean.LearnArtValueBean> teacherInfoList) {
        this.teacherInfoList = teacherInfoList;
    }

    public List<CommonColumnResultBean.CommonColumnValueBean> getColumnInfoList() {
        return columnInfoList;
    }

    public void setColumnInfoList(List<CommonColumnResultBean.CommonColumnValueBean> columnInfoList) {
        this.columnInfoList = columnInfoList;
    }

    public List<CommonCourseListResultBean.CommonCourseListValueBean> getCourseInfoList() {
        return courseInfoList;
    }

    public void setCourseInfoList(List<CommonCourseListResultBean.CommonCourseListValueBean> courseInfoList) {
        this.courseInfoList = courseInfoList;
    }
}
