/* Stand-in for Tencent's live-show demo model MySelfInfo (suixinbo; the real SDK is not served by
 * any registry): the single holder of the own role in the live room (id status 0 = viewer,
 * 1 = host), set by the live lists before they open the live screen. */
package com.tencent.qcloud.suixinbo.model;

public class MySelfInfo {

	private static final MySelfInfo instance = new MySelfInfo();

	private int idStatus;

	private MySelfInfo() {
	}

	public static MySelfInfo getInstance() {
		return instance;
	}

	public int getIdStatus() {
		return idStatus;
	}

	public void setIdStatus(int idStatus) {
		this.idStatus = idStatus;
	}
}
