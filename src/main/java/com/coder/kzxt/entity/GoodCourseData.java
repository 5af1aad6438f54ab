/*
 * Wraps a list of courses; getCourse returns a fresh empty list, never null, when none was set.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

public class GoodCourseData {

    private List<MyCourseBean> course;

    public List<MyCourseBean> getCourse() {
        return course==null?new ArrayList<>():course;
    }

    public void setCourse(List<MyCourseBean> course) {
        this.course = course;
    }
}
