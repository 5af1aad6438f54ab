/* Stand-in for the Tencent IM SDK's TIMTextElem (the real SDK is not served by any registry):
 * a text element of a message. */
package com.tencent;

public class TIMTextElem extends TIMElem {

	private String text = "";

	public TIMTextElem() {
		super(TIMElemType.Text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}
}
