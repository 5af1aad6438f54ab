/* Stand-in for the Tencent IM SDK's TIMGroupMemberInfo (the real SDK is not served by any registry):
 * a group member's profile as seen on a group message. Nothing in this app names group owners or
 * admins (the real service gets them from the group's creator), so every member here is Normal. */
package com.tencent;

public class TIMGroupMemberInfo {

	private final TIMGroupMemberRoleType role;

	TIMGroupMemberInfo(TIMGroupMemberRoleType role) {
		this.role = role;
	}

	public TIMGroupMemberRoleType getRole() {
		return role;
	}
}
