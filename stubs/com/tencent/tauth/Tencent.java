// Stand-in for the Tencent QQ Connect SDK's com.tencent.tauth.Tencent (not served by any registry). It
// calls no outside address: login() is granted at once, as the one account below, with a token of its
// own making; a test refuses the next logins by setting `refusal`.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** When not null, logins are refused with this text. */
	public static String refusal = null;
	/** The account the stand-in signs in as. */
	public static String openId = "5F0E1D2C3B4A59687766554433221100";
	public static String nickname = "QQ用户";
	public static String figureurl = "";
	/** Lifetime of the tokens it hands out, in seconds. */
	public static long expiresIn = 90L * 24 * 3600;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Answers later on the main thread with {ret, openid, access_token, expires_in}. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String refused = refusal;
		answer(new Runnable() {
			@Override
			public void run() {
				if (refused != null) {
					listener.onError(new UiError(-1, refused, null));
					return;
				}
				token.setOpenId(openId);
				token.setAccessToken("qq." + token.getAppId() + "." + UUID.randomUUID());
				try {
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("openid", token.getOpenId());
					answer.put("access_token", token.getAccessToken());
					answer.put("expires_in", String.valueOf(expiresIn));
					listener.onComplete(answer);
				} catch (JSONException e) {
					listener.onError(new UiError(-2, e.toString(), null));
				}
			}
		});
		return 0;
	}

	/** The open id of the signed-in user; null before a login. */
	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** The API classes answer through this: later, on the main thread. */
	public static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
