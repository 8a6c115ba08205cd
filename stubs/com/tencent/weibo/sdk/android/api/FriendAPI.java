// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.FriendAPI (not served
// by any registry): friends/idollist answered locally from the people a test adds.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendAPI {

	/** The people the signed-in account follows. */
	public static final List<JSONObject> IDOLS = new ArrayList<JSONObject>();

	public static void addIdol(String openid, String name, String nick, String head) {
		try {
			JSONObject user = new JSONObject();
			user.put("openid", openid);
			user.put("name", name);
			user.put("nick", nick);
			user.put("head", head);
			IDOLS.add(user);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private final AccountModel account;

	public FriendAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * reqnum people from startindex: {ret, data:{info:[…], hasnext ("0" more, "1" none), nextstartpos,
	 * timestamp}}, data null when the page is empty.
	 */
	public void getIdolList(Context context, String format, final int reqnum, final int startindex,
			final HttpCallback callback) {
		// Only an empty access token is refused here, and any other string passes, whereas the
		// real service validates the token itself.
		final boolean valid = !TextUtils.isEmpty(account.getAccessToken());
		AuthHelper.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					callback.onResult(new ModelResult(false, null, "access token invalid"));
					return;
				}
				try {
					// The format argument is ignored and the answer is always JSON, whereas the
					// real API uses it to choose JSON or XML.
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("msg", "ok");
					int end = Math.min(IDOLS.size(), startindex + reqnum);
					if (startindex >= end) {
						answer.put("data", JSONObject.NULL);
					} else {
						JSONArray info = new JSONArray();
						for (int i = startindex; i < end; i++) {
							info.put(IDOLS.get(i));
						}
						JSONObject data = new JSONObject();
						data.put("info", info);
						data.put("hasnext", end < IDOLS.size() ? "0" : "1");
						data.put("nextstartpos", end);
						data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
						answer.put("data", data);
					}
					callback.onResult(new ModelResult(true, answer.toString(), null));
				} catch (JSONException e) {
					callback.onResult(new ModelResult(false, null, e.toString()));
				}
			}
		});
	}
}
