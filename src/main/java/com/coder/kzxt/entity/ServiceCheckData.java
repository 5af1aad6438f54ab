/*
 * Describes a service check state: the ensure text, the type and isFree values, allPassedStatus,
 * two urls, and three lists of ServiceCheckBean items split into common, passed and checking.
 * Every getter returns a usable value. String fields fall back to an empty string and each list to
 * a new empty ArrayList, so readers need no null checks.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

public class ServiceCheckData{

    /**
     * allPassedStatus : 2345556325
     * checkingList : [{"count":"0","imgUrl":"http://imgpath","lableTxt":"班级","mTitle":"学位证","seq":"1","status":"1"}]
     * commonList :
     * [{"count":"0","imgUrl":"http://imgpath","lableTxt":"班级","mTitle":"学位证","seq":"1","status":"1"}]
     * ensure : 只有通过认证，才可以提问
     * imageUrl : http://imgurl
     * isFree : 1
     * passedList :
     * [{"count":"0","imgUrl":"http://imgpath","lableTxt":"班级","mTitle":"学位证","seq":"1","status":"1"}]
     * schoolUrl : http://schoolurl
     * type : 1
     */

    private String ensure;
    /**
     * Kept as strings even when they hold numbers such as "1", so any numeric test must parse them
     * first.
     */
    private String type;
    private String isFree;
    private String allPassedStatus;
    private String schoolUrl;
    private String imageUrl;
    private List<ServiceCheckBean> commonList;
    private List<ServiceCheckBean> passedList;
    private List<ServiceCheckBean> checkingList;
    public String getEnsure() {
        return ensure==null?"":ensure;
    }

    public void setEnsure(String ensure) {
        this.ensure = ensure;
    }

    public String getType() {
        return type==null?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsFree() {
        return isFree==null?"":isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getAllPassedStatus() {
        return allPassedStatus==null?"":allPassedStatus;
    }

    public void setAllPassedStatus(String allPassedStatus) {
        this.allPassedStatus = allPassedStatus;
    }

    public String getSchoolUrl() {
        return schoolUrl==null?"":schoolUrl;
    }

    public void setSchoolUrl(String schoolUrl) {
        this.schoolUrl = schoolUrl;
    }

    public String getImageUrl() {
        return imageUrl==null?"":imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ServiceCheckBean> getCommonList() {
        // The empty list returned for a null field is a new instance on each call and is not
        // stored back, so adding to it leaves this object unchanged; call setCommonList to keep
        // items. The same holds for getPassedList and getCheckingList.
        return commonList==null?new ArrayList<>():commonList;
    }

    public void setCommonList(List<ServiceCheckBean> commonList) {
        this.commonList = commonList;
    }

    public List<ServiceCheckBean> getPassedList() {
        return passedList==null?new ArrayList<>():passedList;
    }

    public void setPassedList(List<ServiceCheckBean> passedList) {
        this.passedList = passedList;
    }

    public List<ServiceCheckBean> getCheckingList() {
        return checkingList==null?new ArrayList<>():checkingList;
    }

    public void setCheckingList(List<ServiceCheckBean> checkingList) {
        this.checkingList = checkingList;
    }

}
