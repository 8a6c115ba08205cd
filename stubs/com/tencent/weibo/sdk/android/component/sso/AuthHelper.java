// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.component.sso.AuthHelper
// (not served by any registry). It calls no outside address: auth() is granted at once, as the one
// account below, with a token of its own making; a test refuses the next authorisations by setting
// `refusal`.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthHelper {

	/** When not null, authorisations are refused with this text. */
	public static String refusal = null;
	/** The account the stand-in signs in as. */
	public static String openId = "A0B1C2D3E4F5061728394A5B6C7D8E9F";
	public static String name = "tqquser";
	public static String nick = "腾讯微博用户";
	public static String head = "";
	/** Lifetime of the tokens it hands out, in seconds. */
	public static long expiresIn = 30L * 24 * 3600;

	private static OnAuthListener listener;
	private static long appId;

	public static void register(Context context, long appid, String appSecret, OnAuthListener authListener) {
		appId = appid;
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	/** Answers the registered listener later on the main thread, as the authorisation page would. */
	public static void auth(Context context, String extra) {
		final OnAuthListener l = listener;
		final String refused = refusal;
		answer(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (refused != null) {
					l.onAuthFail(-1, refused);
					return;
				}
				WeiboToken token = new WeiboToken();
				token.accessToken = "tqq." + appId + "." + UUID.randomUUID();
				token.refreshToken = "tqq.refresh." + UUID.randomUUID();
				token.expiresIn = expiresIn;
				token.openID = openId;
				l.onAuthPassed(name, token);
			}
		});
	}

	/** The API classes answer through this: later, on the main thread. */
	public static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
