// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (not served by any
// registry): title, description and thumbnail around one media object (text, image or web page).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
