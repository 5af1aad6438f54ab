/* Stand-in for the Tencent IM SDK's TIMImageElem (the real SDK is not served by any registry):
 * a picture element of a message; the picture is a file on the device. */
package com.tencent;

public class TIMImageElem extends TIMElem {

	private String path = "";

	public TIMImageElem() {
		super(TIMElemType.Image);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}
}
