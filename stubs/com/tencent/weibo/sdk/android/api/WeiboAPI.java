// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.WeiboAPI (not served
// by any registry): t/add, t/add_pic and t/add_pic_url are kept in POSTED for tests to read, and
// nothing leaves the machine.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeiboAPI {

	/** One post that reached the stand-in: its text, and the picture as a local file or a URL. */
	public static class Post {
		public final String openid;
		public final String content;
		public final String picPath;
		public final String picUrl;

		Post(String openid, String content, String picPath, String picUrl) {
			this.openid = openid;
			this.content = content;
			this.picPath = picPath;
			this.picUrl = picUrl;
		}
	}

	public static final List<Post> POSTED = new ArrayList<Post>();

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, HttpCallback callback) {
		post(content, null, null, callback);
	}

	/** Posts with the picture in a local file. */
	public void addPic(Context context, String content, String format, String picPath, HttpCallback callback) {
		post(content, picPath, null, callback);
	}

	/** Posts with the picture at a URL. */
	public void addPicUrl(Context context, String content, String format, String picUrl, HttpCallback callback) {
		post(content, null, picUrl, callback);
	}

	private void post(final String content, final String picPath, final String picUrl,
			final HttpCallback callback) {
		final boolean valid = !TextUtils.isEmpty(account.getAccessToken());
		AuthHelper.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					callback.onResult(new ModelResult(false, null, "access token invalid"));
				} else if (picPath != null && !new File(picPath).isFile()) {
					callback.onResult(new ModelResult(false, null, "file not found: " + picPath));
				} else {
					POSTED.add(new Post(AuthHelper.openId, content, picPath, picUrl));
					callback.onResult(new ModelResult(true,
							"{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + POSTED.size() + "\"}}", null));
				}
			}
		});
	}
}
