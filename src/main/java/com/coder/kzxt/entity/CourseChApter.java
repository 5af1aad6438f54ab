/*
 * Describes one course with its chapter rows and exposes them as a flat sequence whose first slot
 * is the course itself. Fields come in through the full constructor or the setters. getItem and
 * getItemCount both read the list field, so list must be set before either is called.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CourseChApter implements Serializable {
    /**
     * 对应课程章节信息含有部分课程信息
     *
     */
    private static final long serialVersionUID = 1L;
    private String name;//课程名称
    private int randid;//课程id
    private String free;//免费类型
    private String per_complete;//完成课程百分比
    private String finish;//课程是否完成
    private String number;//课程一级目录数目
    private ArrayList<HashMap<String, String>> list;//上部分是课程其他信息，下部分是章节信息

    public CourseChApter(){}

    /**
     * Keeps the passed list reference as is, so later changes to that list show through getList,
     * getItem and getItemCount.
     */
    public CourseChApter(String name, ArrayList<HashMap<String, String>> list, int randid, String free, String per_complete, String finish, String number) {
        super();
        this.name = name;
        this.list = list;
        this.randid = randid;
        this.free = free;
        this.per_complete = per_complete;
        this.finish = finish;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, String>> list) {
        this.list = list;
    }


    public int getRandid() {
        return randid;
    }

    public void setRandid(int randid) {
        this.randid = randid;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getPer_complete() {
        return per_complete;
    }

    public void setPer_complete(String per_complete) {
        this.per_complete = per_complete;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }


    /**
     * 位置 0 返回目录本身，其余位置返回 list 中第 pPosition - 1 项
     */
    public Object getItem(int pPosition) {
        // With a list of three rows, position 0 yields this object and positions 1, 2 and 3 yield
        // list indices 0, 1 and 2. Position 4, or any negative position, throws
        // IndexOutOfBoundsException.
        return (pPosition != 0) ? list.get(pPosition - 1) : this;
    }

    /**
     * 此方法返回该目录下有的文章个数(包括目录)
     */
    public int getItemCount() {
        // The extra one counts the slot taken by the course itself: an empty list gives 1 and
        // three rows give 4, matching getItem positions 0 to 3. A null list throws
        // NullPointerException.
        return list.size() + 1;

    }

}
