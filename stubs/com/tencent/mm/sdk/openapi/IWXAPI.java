// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry): the
// handle that hands a share request over to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
