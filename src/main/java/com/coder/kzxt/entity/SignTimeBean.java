/*
 * Holds two sign-in values, remaining time and range, as strings; both getters return "0" when the
 * stored value is null or empty.
 */
package com.coder.kzxt.entity;

import android.text.TextUtils;

public class SignTimeBean {
	private String timeRemaining;
	private String signRange;
	
	public String getTimeRemaining() {
		return(TextUtils.isEmpty(timeRemaining))?"0":timeRemaining;
	}
	public void setTimeRemaining(String timeRemaining) {
		this.timeRemaining = timeRemaining;
	}
	public String getSignRange() {
		return(TextUtils.isEmpty(signRange))?"0":signRange;
	}
	public void setSignRange(String signRange) {
		this.signRange = signRange;
	}
}
