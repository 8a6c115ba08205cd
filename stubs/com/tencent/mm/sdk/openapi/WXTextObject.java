// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXTextObject (not served by any registry).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
