// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (not served by any
// registry): a message shared to a chat (session) or to Moments (timeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
