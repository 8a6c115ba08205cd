// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.api.StatusesAPI (not served by any
// registry): statuses/update, upload and upload_url_text are kept in POSTED for tests to read, and
// nothing leaves the machine.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatusesAPI {

	/** One status that reached the stand-in: its text, and the picture as a local file or a URL. */
	public static class Status {
		public final long uid;
		public final String text;
		public final String file;
		public final String url;

		Status(long uid, String text, String file, String url) {
			this.uid = uid;
			this.text = text;
			this.file = file;
			this.url = url;
		}
	}

	public static final List<Status> POSTED = new ArrayList<Status>();

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, RequestListener listener) {
		post(content, null, null, listener);
	}

	/** Posts a status with the picture in a local file. */
	public void upload(String content, String file, RequestListener listener) {
		post(content, file, null, listener);
	}

	/** Posts a status with the picture at a URL. */
	public void uploadUrlText(String content, String url, RequestListener listener) {
		post(content, null, url, listener);
	}

	private void post(final String content, final String file, final String url,
			final RequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		Weibo.answer(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new WeiboException("expired_token"));
					return;
				}
				if (file != null && !new File(file).isFile()) {
					listener.onIOException(new IOException("file not found: " + file));
					return;
				}
				POSTED.add(new Status(Weibo.uid, content, file, url));
				try {
					JSONObject status = new JSONObject();
					status.put("id", POSTED.size());
					status.put("text", content);
					listener.onComplete(status.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.toString()));
				}
			}
		});
	}
}
