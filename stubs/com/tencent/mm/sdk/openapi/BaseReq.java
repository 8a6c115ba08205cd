// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (not served by any registry).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
