/*
 * Plain holder for the values tied to a chat room: account type, room id, user signature,
 * identifier, a visitor number and an SDK app id. Every String getter turns a null field into an
 * empty string, so callers can pass the values on without null checks. Setters store whatever they
 * receive, null included.
 */
package com.coder.kzxt.entity;

public class ChatRoomBean {

    private String accountType;
    private String chatRoomId;
    private String userSig;
    private String identifier;
    /**
     * Reads 0 when never set, since it is a primitive int and has no null case.
     */
    private int visitor;
    private String sdkAppID;

    public String getAccountType() {
        return accountType==null?"":accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getChatRoomId() {
        return chatRoomId==null?"":chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getUserSig() {
        return userSig==null?"":userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getIdentifier() {
        return identifier==null?"":identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getVisitor() {
        return visitor;
    }

    public void setVisitor(int visitor) {
        this.visitor = visitor;
    }

    public String getSdkAppID() {
        return sdkAppID==null?"":sdkAppID;
    }

    public void setSdkAppID(String sdkAppID) {
        this.sdkAppID = sdkAppID;
    }
}
