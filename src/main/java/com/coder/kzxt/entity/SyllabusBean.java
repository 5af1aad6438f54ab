/*
 * Holds a home-page timetable, made of a tip string and a list of course entries, with plain
 * accessors and a toString that prints both.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**首页课程表
 */

public class SyllabusBean implements Serializable {
    private static final long serialVersionUID = -1295420851084586040L;
    private String tip;//提示

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Returns the stored list itself, or null if none was set, so changes made through it change
     * this bean.
     */
    public ArrayList<SyllabusCourseBean> getCourseBeenList() {
        return courseBeenList;
    }

    public void setCourseBeenList(ArrayList<SyllabusCourseBean> courseBeenList) {
        this.courseBeenList = courseBeenList;
    }

    private ArrayList<SyllabusCourseBean> courseBeenList;

    @Override
    public String toString() {
        // List elements print through SyllabusCourseBean's own toString.
        return "SyllabusBean{" +
                "tip='" + tip + '\'' +
                ", courseBeenList=" + courseBeenList +
                '}';
    }
}
