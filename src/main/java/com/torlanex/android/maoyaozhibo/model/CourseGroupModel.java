/*
 * Holds one entry in a list of course groups. The type is fixed when the object is made; the title
 * and the course bean can be set later and stay null until then.
 */
package com.torlanex.android.maoyaozhibo.model;

public class CourseGroupModel {

    /**
     * The constructor is the only place that writes this field, so an instance keeps its type for
     * its whole life.
     */
    private int type;
    private String title;
    private CreatedCourseResultBean.CreatedCourseValueBean bean;

    public CourseGroupModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CreatedCourseResultBean.CreatedCourseValueBean getBean() {
        return bean;
    }

    public void setBean(CreatedCourseResultBean.CreatedCourseValueBean bean) {
        this.bean = bean;
    }
}
