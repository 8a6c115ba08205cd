// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboException (not served by any
// registry): an error the service reports.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
