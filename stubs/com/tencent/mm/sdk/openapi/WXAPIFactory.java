// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any registry).
// The handle it makes does not reach WeChat: each request sent is kept in SENT for tests to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SENT.add((SendMessageToWX.Req) req);
				return true;
			}
		};
	}
}
