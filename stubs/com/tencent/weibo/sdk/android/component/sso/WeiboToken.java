// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.component.sso.WeiboToken
// (not served by any registry): the token an authorisation hands out.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public String refreshToken;
	/** Lifetime in seconds. */
	public long expiresIn;
	public String openID;
}
