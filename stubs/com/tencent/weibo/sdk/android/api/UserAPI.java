// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.UserAPI (not served by
// any registry): user/info answered locally with the stand-in's account, calling no outside address.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {

	private final AccountModel account;

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	/** {ret, msg, data:{openid, name, nick, head}} */
	public void getUserInfo(Context context, String format, final HttpCallback callback) {
		// Any non-empty token passes and format is ignored, so the answer is always JSON, whereas
		// the real service validates the token and honours a JSON or XML format.
		final boolean valid = !TextUtils.isEmpty(account.getAccessToken());
		AuthHelper.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					callback.onResult(new ModelResult(false, null, "access token invalid"));
					return;
				}
				try {
					JSONObject data = new JSONObject();
					data.put("openid", AuthHelper.openId);
					data.put("name", AuthHelper.name);
					data.put("nick", AuthHelper.nick);
					data.put("head", AuthHelper.head);
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("msg", "ok");
					answer.put("data", data);
					callback.onResult(new ModelResult(true, answer.toString(), null));
				} catch (JSONException e) {
					callback.onResult(new ModelResult(false, null, e.toString()));
				}
			}
		});
	}
}
