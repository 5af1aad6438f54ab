/* Stand-in for ShareSDK's Platform (the real SDK is not served by any registry): one third-party
 * platform (QQ zone, Sina Weibo) and whether an account is authorised on it. Nothing here can
 * authorise an account (no caller does), so isValid() stays false; removeAccount drops the account. */
package cn.sharesdk.framework;

public abstract class Platform {

	private boolean authorized;

	/** 是否已授权（有可用的账号） */
	public boolean isValid() {
		return authorized;
	}

	/** 移除授权账号 */
	public void removeAccount(boolean removeCookie) {
		authorized = false;
	}
}
