// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.net.RequestListener (not served by
// any registry): the answer of an API call.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
