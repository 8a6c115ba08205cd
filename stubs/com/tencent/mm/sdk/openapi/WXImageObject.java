// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXImageObject (not served by any registry):
// a picture given by its local file.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
}
