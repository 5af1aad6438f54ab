/*
 * Carries one poster comment as it was given: id, com_content, sender name, face and uid,
 * replyCnt, good, isGood, cmtStatId, ctm and a list of strings. Each getter returns its field
 * unchanged, with no conversion or null default, so an unset field comes back null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PostersComment implements Serializable {
    /**
     * 海报评论数据实体
     *
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String com_content;
    private String sendName;
    private String sendFace;
    /**
     * Kept as a String, so callers must parse it before doing arithmetic. A non-numeric value
     * passes through untouched.
     */
    private String replyCnt;
    private String good;
    /**
     * A separate string from good. This class does not tie the two together, so keeping them
     * consistent is up to the code that sets them.
     */
    private String isGood;
    private String cmtStatId;
    private String ctm;
    /**
     * setList stores the given reference directly, and getList returns that same object, so edits
     * made through either side are shared.
     */
    private ArrayList<String> list;
    private String sendUid;

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCom_content() {
        return com_content;
    }

    public void setCom_content(String com_content) {
        this.com_content = com_content;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendFace() {
        return sendFace;
    }

    public void setSendFace(String sendFace) {
        this.sendFace = sendFace;
    }

    public String getReplyCnt() {
        return replyCnt;
    }

    public void setReplyCnt(String replyCnt) {
        this.replyCnt = replyCnt;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getIsGood() {
        return isGood;
    }

    public void setIsGood(String isGood) {
        this.isGood = isGood;
    }

    public String getCmtStatId() {
        return cmtStatId;
    }

    public void setCmtStatId(String cmtStatId) {
        this.cmtStatId = cmtStatId;
    }

    public String getCtm() {
        return ctm;
    }

    public void setCtm(String ctm) {
        this.ctm = ctm;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
