// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Weibo (not served by any registry).
// It calls no outside address: an authorisation is granted at once, as the one account below, with a
// token of its own making; a test refuses the next authorisations by setting `refusal`.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {

	/** When not null, authorisations are refused with this text (the user said no). */
	public static String refusal = null;
	/** The account the stand-in signs in as. */
	public static long uid = 1800000001L;
	public static String screenName = "微博用户";
	public static String avatar = "";
	/** Lifetime of the tokens it hands out, in seconds. */
	public static long expiresIn = 30L * 24 * 3600;

	private static Weibo instance;
	private String appKey;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		return instance;
	}

	/** Answers later on the main thread, as the authorisation page would. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		final String refused = refusal;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (refused != null) {
					listener.onWeiboException(new WeiboException(refused));
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", "sina." + appKey + "." + UUID.randomUUID());
				values.putString("expires_in", String.valueOf(expiresIn));
				values.putString("refresh_token", "sina.refresh." + UUID.randomUUID());
				values.putString("uid", String.valueOf(uid));
				listener.onComplete(values);
			}
		});
	}

	/** The API classes answer through this: later, on the main thread. */
	public static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
