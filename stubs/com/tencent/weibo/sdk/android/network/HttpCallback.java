// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.network.HttpCallback (not
// served by any registry): receives a ModelResult.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
