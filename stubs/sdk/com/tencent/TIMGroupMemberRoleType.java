/* Stand-in for the Tencent IM SDK's TIMGroupMemberRoleType (the real SDK is not served by any
 * registry); the app compares toString() with "Owner" / "Admin". */
package com.tencent;

public enum TIMGroupMemberRoleType {
	Owner, Admin, Normal
}
