/*
 * Holds login values for an instant-messaging SDK: app id, account type, user identifier and
 * signature. The two string getters return "" for null, while the int fields default to 0 when
 * never set.
 */
package com.coder.kzxt.entity;

public class UserSignImBean {
	private int sdkAppID; // 当前应用的 APPID
	private String identifier; // 当前操作的用户名
	private int accountType;
	private String userSig;

	public int getsdkAppID() {
		return sdkAppID;
	}

	public void setsdkAppID(int sdkAppID) {
		this.sdkAppID = sdkAppID;
	}

	public int getaccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getidentifier() {
		return identifier == null ? "" : identifier;
	}

	public void setidentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getuserSig() {
		return userSig == null ? "" : userSig;
	}

	public void setuserSig(String userSig) {
		this.userSig = userSig;
	}
}
