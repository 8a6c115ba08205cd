// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.FriendshipsAPI (not served by
// any registry): friendships/friends answered locally from the friends a test adds.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendshipsAPI {

	/** The friends of the signed-in account. */
	public static final List<JSONObject> FRIENDS = new ArrayList<JSONObject>();

	public static void addFriend(long id, String screenName, String avatar) {
		try {
			JSONObject user = new JSONObject();
			user.put("id", id);
			user.put("idstr", String.valueOf(id));
			user.put("screen_name", screenName);
			user.put("name", screenName);
			user.put("profile_image_url", avatar);
			FRIENDS.add(user);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** One page of count friends from cursor: {users:[…], next_cursor (0 at the end), previous_cursor, total_number}. */
	public void friends(long uid, final int count, final int cursor, boolean trimStatus,
			final RequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		Weibo.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new WeiboException("expired_token"));
					return;
				}
				try {
					JSONArray users = new JSONArray();
					int end = Math.min(FRIENDS.size(), cursor + count);
					for (int i = cursor; i < end; i++) {
						users.put(FRIENDS.get(i));
					}
					JSONObject page = new JSONObject();
					page.put("users", users);
					page.put("next_cursor", end < FRIENDS.size() ? end : 0);
					page.put("previous_cursor", cursor);
					page.put("total_number", FRIENDS.size());
					listener.onComplete(page.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.toString()));
				}
			}
		});
	}
}
