/* Stand-in for the Tencent IM SDK's TIMElem (the real SDK is not served by any registry):
 * one element (text, picture, ...) of a message. */
package com.tencent;

public class TIMElem {

	private final TIMElemType type;

	TIMElem(TIMElemType type) {
		this.type = type;
	}

	public TIMElemType getType() {
		return type;
	}
}
