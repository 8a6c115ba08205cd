// Stand-in for the Tencent QQ Connect SDK's com.tencent.connect.UserInfo (not served by any registry):
// get_user_info answered locally with the stand-in's account, calling no outside address.
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** {ret, msg, nickname, figureurl_qq_1, figureurl_qq_2} */
	public void getUserInfo(final IUiListener listener) {
		final boolean signedIn = token != null && !TextUtils.isEmpty(token.getAccessToken());
		Tencent.answer(new Runnable() {
			@Override
			public void run() {
				if (!signedIn) {
					listener.onError(new UiError(100030, "not logged in", null));
					return;
				}
				try {
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("msg", "");
					answer.put("nickname", Tencent.nickname);
					answer.put("figureurl_qq_1", Tencent.figureurl);
					answer.put("figureurl_qq_2", Tencent.figureurl);
					listener.onComplete(answer);
				} catch (JSONException e) {
					listener.onError(new UiError(-2, e.toString(), null));
				}
			}
		});
	}
}
