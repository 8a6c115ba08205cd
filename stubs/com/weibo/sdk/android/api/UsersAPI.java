// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.UsersAPI (not served by any
// registry): users/show answered locally, calling no outside address.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** The profile of uid: the signed-in account of the stand-in, or a plain one made from the id. */
	public void show(final long uid, final RequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		Weibo.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new WeiboException("expired_token"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					boolean self = uid == Weibo.uid;
					String name = self ? Weibo.screenName : "微博用户" + uid;
					user.put("id", uid);
					user.put("idstr", String.valueOf(uid));
					user.put("screen_name", name);
					user.put("name", name);
					user.put("profile_image_url", self ? Weibo.avatar : "");
					user.put("avatar_large", self ? Weibo.avatar : "");
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.toString()));
				}
			}
		});
	}
}
