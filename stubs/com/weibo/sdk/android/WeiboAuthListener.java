// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboAuthListener (not served by any
// registry): the answer of an authorisation.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values: access_token, expires_in (seconds), refresh_token, uid */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
