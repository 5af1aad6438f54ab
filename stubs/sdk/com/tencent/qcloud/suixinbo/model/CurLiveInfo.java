/* Stand-in for Tencent's live-show demo model CurLiveInfo (suixinbo; the real SDK is not served by
 * any registry): static holder of the live room about to be entered (host IM id, room number),
 * set by the live lists before they open the live screen and read by that screen. */
package com.tencent.qcloud.suixinbo.model;

public class CurLiveInfo {

	private static String hostID;
	private static int roomNum;

	public static String getHostID() {
		return hostID;
	}

	public static void setHostID(String hostID) {
		CurLiveInfo.hostID = hostID;
	}

	public static int getRoomNum() {
		return roomNum;
	}

	public static void setRoomNum(int roomNum) {
		CurLiveInfo.roomNum = roomNum;
	}
}
