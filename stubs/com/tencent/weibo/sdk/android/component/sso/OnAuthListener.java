// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.component.sso.OnAuthListener
// (not served by any registry): the answer of an authorisation.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	void onAuthFail(int result, String error);

	/** name: the account name of the signed-in user */
	void onAuthPassed(String name, WeiboToken token);
}
