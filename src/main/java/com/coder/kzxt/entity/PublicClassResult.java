/*
 * Holds one paged response of public class entries: the data list, the paging numbers p, preNum,
 * totalPage and totalNum, plus code, msg, xhprof, mem and runTm. String getters turn null into an
 * empty string, and int fields read 0 when absent. data is returned as stored and can be null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.List;

public class PublicClassResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String xhprof;
    private int isAllowPush;
    private int p;
    private String mem;
    /**
     * Unlike the string fields, this list has no empty default, so callers must check for null
     * before iterating.
     */
    private List<PublicClassData> data;
    private String runTm;
    private int preNum;
    private int totalPage;
    private int totalNum;
    /**
     * Reads 0 both when never set and when set to 0, so a caller cannot tell those two cases apart
     * from this field alone.
     */
    private int code;
    private String msg;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getXhprof() {
        return xhprof==null?"":xhprof;
    }

    public void setXhprof(String xhprof) {
        this.xhprof = xhprof;
    }

    public int getIsAllowPush() {
        return isAllowPush;
    }

    public void setIsAllowPush(int isAllowPush) {
        this.isAllowPush = isAllowPush;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public String getMem() {
        return mem==null?"":mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    public List<PublicClassData> getData() {
        return data;
    }

    public void setData(List<PublicClassData> data) {
        this.data = data;
    }

    public String getRunTm() {
        return runTm==null?"":runTm;
    }

    public void setRunTm(String runTm) {
        this.runTm = runTm;
    }

    public int getPreNum() {
        return preNum;
    }

    public void setPreNum(int preNum) {
        this.preNum = preNum;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg==null?"":msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
