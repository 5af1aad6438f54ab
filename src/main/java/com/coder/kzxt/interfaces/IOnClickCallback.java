/*
 * A single no-argument callback that a host implements to hear about a click.
 */
package com.coder.kzxt.interfaces;

/**
 * 点击回调: 签到页的按钮被点击后通知宿主
 */
public interface IOnClickCallback {

	void onClickCallback();
}
