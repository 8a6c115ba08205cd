package com.talbevel.inshare.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.httphandler.WeiboBindHandler;
import com.talbevel.inshare.http.request.WeiboBindRequest;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.LogUtil;
import com.talbevel.inshare.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that sign in with, invite from or share to Sina Weibo, Tencent Weibo, QQ and
 * WeChat. Subclasses start the actions below and override the hooks they need; every hook is called
 * on the main thread. A successful Weibo or Tencent Weibo authorisation is stored locally (Sina
 * through AccessTokenKeeper, Tencent through the SDK's Util under the keys LoginActivity restores)
 * and, when a user is signed in, bound to the account on the server.
 */
public class SnsBaseActivity extends BaseActivity {

	public enum SnsType {
		SINAWEIBO, QQWEIBO, QQ
	}

	// 新浪微博
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_REDIRECT_URL = "YOUR_SINA_REDIRECT_URL";
	// 腾讯微博: the CLIENT_ID LoginActivity stores with a restored binding
	private static final long TQQ_APP_KEY = 801259999L;
	private static final String TQQ_APP_SECRET = "YOUR_TENCENT_WEIBO_APP_SECRET";
	// QQ互联
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	// 微信
	private static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Page n starts at offset n * 50: page 2 asks from offset 100.
	 */
	private static final int FRIENDS_PAGE_SIZE = 50;
	/**
	 * Longest side of a WeChat thumbnail, in pixels.
	 */
	private static final int WX_THUMB_SIZE = 120;

	/** The Sina token; subclasses reread it through AccessTokenKeeper before checking it. */
	protected Oauth2AccessToken accessToken;
	protected Tencent mTencent;
	private IWXAPI wxApi;

	/** Tail of the share and invite texts; the signed-in user's ID is appended in onCreate. */
	protected String sSharePicText = "。它可以让我们共享一段美妙的回忆，一起加入，收集我们错过的每一瞬间。下载地址：http://app.photoshare.example，"
			+ "记得下载安装后添加我的用户ID：";
	protected String sInviteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.userinfo != null) {
			// The ID is appended once per activity instance. A user who signs in later gets no ID
			// here.
			sSharePicText += Constants.userinfo.getUserid();
		}
		// Built after the ID is appended, so the invite text carries it too.
		sInviteText = "我在用影享" + sSharePicText;
		accessToken = AccessTokenKeeper.readAccessToken(this);
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// The app must be registered before sendToWeiXin's sendReq.
		wxApi.registerApp(WX_APP_ID);
	}

	// ---------------------------------------------------------------- hooks

	/** An authorisation succeeded and its token is stored. */
	protected void OnAuthComplete(SnsType snsType) {
	}

	/** The profile read after a sign-in authorisation is ready to sign in with on the server. */
	protected void DoSnsLogin(String sAvatar, String sNickname, String sType, String sUnique) {
	}

	/** An authorisation was refused, or the profile could not be read; the reason was shown. */
	protected void DoSnsLoginFailure(String sType, String sReason) {
		LogUtil.w("DoSnsLoginFailure " + sType + ": " + sReason);
	}

	/** QQ profile: nickname, figureurl_qq_2, … */
	protected void OnGetQQUserInfoComplete(JSONObject sResponse) {
	}

	/** Sina Weibo profile JSON: idstr, screen_name, avatar_large, … */
	protected void OnGetWeiboUserInfoComplete(String sResponse) {
	}

	/** Tencent Weibo profile JSON: {data:{openid, nick, head, …}} */
	protected void OnGetQQWeiboUserInfoComplete(String sResponse) {
	}

	/**
	 * One page of friends: type 0 Sina ({users:[…]}), 1 Tencent Weibo ({data:{info:[…]}}); the JSON
	 * text "null" once there are no more.
	 */
	protected void OnFriendListComplete(String resObj, int type) {
	}

	protected void DoGetFriendsFailure(String resultText, String extra) {
		LogUtil.w("DoGetFriendsFailure " + extra + ": " + resultText);
	}

	/** The answer of SendToWeiBo / SendToQQWeibo; fl is the service ("weibo.com" or "t.qq.com"). */
	protected void SendResult(String resultTxt, boolean success, String fl) {
		LogUtil.d("SendResult " + fl + " " + success + ": " + resultTxt);
	}

	// ---------------------------------------------------------------- sign-in

	/** 新浪微博授权 */
	protected void WeiboAuthor() {
		Weibo.getInstance(SINA_APP_KEY, SINA_REDIRECT_URL).authorize(this, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// uid must be a decimal number. Long.parseLong throws on anything else, before the
				// binding and the hook run.
				String uid = values.getString("uid");
				String expiresIn = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(values.getString("access_token"), expiresIn);
				accessToken.setRefreshToken(values.getString("refresh_token"));
				// The token is stored before OnAuthComplete runs, so the hook can reread it
				// through AccessTokenKeeper.
				AccessTokenKeeper.keepAccessToken(SnsBaseActivity.this, accessToken);
				AccessTokenKeeper.keepUid(SnsBaseActivity.this, Long.parseLong(uid));
				// Bind type 1 is Sina. No name is sent for it.
				bindReq(1, "", accessToken.getRefreshToken(), accessToken.getToken(), expiresIn, uid);
				authComplete(SnsType.SINAWEIBO);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				snsFailure("weibo.com", "新浪微博授权失败：", e.getMessage());
			}

			@Override
			public void onCancel() {
				snsFailure("weibo.com", "新浪微博授权失败：", "已取消");
			}
		});
	}

	/** 腾讯微博授权 */
	protected void TQQAuth() {
		final Context context = getApplicationContext();
		AuthHelper.register(this, TQQ_APP_KEY, TQQ_APP_SECRET, new OnAuthListener() {
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// The listener unregisters on either outcome, so every TQQAuth call registers it
				// anew.
				AuthHelper.unregister(context);
				String expiresIn = String.valueOf(token.expiresIn);
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", expiresIn);
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", token.refreshToken);
				Util.saveSharePersistent(context, "NAME", name);
				Util.saveSharePersistent(context, "CLIENT_ID", String.valueOf(TQQ_APP_KEY));
				// in seconds, as LoginActivity stores it
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				// Bind type 2 is Tencent Weibo. The openID goes in as the user ID.
				bindReq(2, name, token.refreshToken, token.accessToken, expiresIn, token.openID);
				authComplete(SnsType.QQWEIBO);
			}

			@Override
			public void onAuthFail(int result, String error) {
				AuthHelper.unregister(context);
				snsFailure("t.qq.com", "腾讯微博授权失败：", error);
			}
		});
		// Must follow register, or the answer has no listener to reach.
		AuthHelper.auth(this, "");
	}

	/**
	 * A Tencent Weibo token is stored and has not run out (EXPIRES_IN seconds after AUTHORIZETIME; a
	 * token stored without a lifetime counts as valid).
	 */
	protected boolean isTQQTokenValid() {
		if (StringUtils.isEmpty(Util.getSharePersistent(this, "ACCESS_TOKEN"))) {
			return false;
		}
		// A missing or unparsable value reads as 0. Stored at 1000 s with EXPIRES_IN 3600, the
		// token is valid while now is before 4600 s. With EXPIRES_IN 0 it is always valid. With no
		// AUTHORIZETIME, a positive lifetime counts from 0 and has already expired.
		long expiresIn = toLong(Util.getSharePersistent(this, "EXPIRES_IN"));
		long authorizeTime = toLong(Util.getSharePersistent(this, "AUTHORIZETIME"));
		return expiresIn <= 0 || System.currentTimeMillis() / 1000l < authorizeTime + expiresIn;
	}

	/** QQ登录 */
	protected void QQLogin() {
		mTencent.login(this, "get_user_info", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject jo = (JSONObject) response;
				// Only "ret" 0 is a success. A missing "ret" reads as -1 and fails.
				if (jo != null && jo.optInt("ret", -1) == 0) {
					authComplete(SnsType.QQ);
				} else {
					snsFailure("qq.com", "QQ登录失败：", jo == null ? "" : jo.optString("msg"));
				}
			}

			@Override
			public void onError(UiError e) {
				snsFailure("qq.com", "QQ登录失败：", e.errorMessage);
			}

			@Override
			public void onCancel() {
				snsFailure("qq.com", "QQ登录失败：", "已取消");
			}
		});
	}

	// ---------------------------------------------------------------- profiles

	protected void GetWeiboUserInfo(long uid) {
		// The token is reread here, so the last one stored is used, not the field.
		new UsersAPI(AccessTokenKeeper.readAccessToken(this)).show(uid, new RequestListener() {
			@Override
			public void onComplete(final String response) {
				// The SDK's listener may be called off the main thread. The hooks are always
				// posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OnGetWeiboUserInfoComplete(response);
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
				snsFailure("weibo.com", "获取新浪微博用户信息失败：", e.getMessage());
			}

			@Override
			public void onError(WeiboException e) {
				snsFailure("weibo.com", "获取新浪微博用户信息失败：", e.getMessage());
			}
		});
	}

	protected void GetTQQUserInfo() {
		new UserAPI(tqqAccount()).getUserInfo(this, "json", new HttpCallback() {
			@Override
			public void onResult(Object object) {
				final ModelResult result = (ModelResult) object;
				// A null result fails with an empty reason.
				if (result != null && result.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							OnGetQQWeiboUserInfoComplete(result.getObj().toString());
						}
					});
				} else {
					snsFailure("t.qq.com", "获取腾讯微博用户信息失败：",
							result == null ? "" : result.getError_message());
				}
			}
		});
	}

	protected void GetQQUserInfo() {
		new com.tencent.connect.UserInfo(this, mTencent.getQQToken()).getUserInfo(new IUiListener() {
			@Override
			public void onComplete(final Object response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OnGetQQUserInfoComplete((JSONObject) response);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				snsFailure("qq.com", "获取QQ用户信息失败：", e.errorMessage);
			}

			@Override
			public void onCancel() {
				snsFailure("qq.com", "获取QQ用户信息失败：", "已取消");
			}
		});
	}

	// ---------------------------------------------------------------- friends

	/** page counts from 0. */
	protected void GetWeiboFriends(long uid, int page) {
		// Count, then offset: FRIENDS_PAGE_SIZE entries from page * FRIENDS_PAGE_SIZE.
		new FriendshipsAPI(AccessTokenKeeper.readAccessToken(this)).friends(uid, FRIENDS_PAGE_SIZE,
				page * FRIENDS_PAGE_SIZE, false, new RequestListener() {
					@Override
					public void onComplete(String response) {
						friendsComplete(response, 0);
					}

					@Override
					public void onIOException(IOException e) {
						friendsFailure(e.getMessage(), "weibo.com");
					}

					@Override
					public void onError(WeiboException e) {
						friendsFailure(e.getMessage(), "weibo.com");
					}
				});
	}

	/** page counts from 0. */
	protected void GetTQQFriends(int page) {
		new FriendAPI(tqqAccount()).getIdolList(this, "json", FRIENDS_PAGE_SIZE, page * FRIENDS_PAGE_SIZE,
				new HttpCallback() {
					@Override
					public void onResult(Object object) {
						ModelResult result = (ModelResult) object;
						if (result != null && result.isSuccess()) {
							friendsComplete(result.getObj().toString(), 1);
						} else {
							friendsFailure(result == null ? "" : result.getError_message(), "t.qq.com");
						}
					}
				});
	}

	/** A page without anyone on it is handed on as JSON null: the end of the list. */
	private void friendsComplete(String response, final int type) {
		// The raw response goes to the hook unless the list is missing or empty. Unparsable JSON
		// goes to DoGetFriendsFailure and never reaches OnFriendListComplete.
		String page = response;
		try {
			JSONObject jo = new JSONObject(response);
			JSONArray users;
			if (type == 0) {
				users = jo.optJSONArray("users");
			} else {
				JSONObject data = jo.optJSONObject("data");
				// A missing "data" object is treated like an empty list.
				users = data == null ? null : data.optJSONArray("info");
			}
			if (users == null || users.length() == 0) {
				page = "null";
			}
		} catch (JSONException e) {
			friendsFailure(e.toString(), type == 0 ? "weibo.com" : "t.qq.com");
			return;
		}
		final String resObj = page;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnFriendListComplete(resObj, type);
			}
		});
	}

	private void friendsFailure(final String resultText, final String extra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DoGetFriendsFailure(resultText, extra);
			}
		});
	}

	// ---------------------------------------------------------------- sharing

	/**
	 * Posts sText to Sina Weibo, with the picture in the local file sPicPath or, failing that, at the
	 * URL sPicUrl (either may be empty); the answer comes to SendResult.
	 */
	protected void SendToWeiBo(String sText, String sPicPath, String sPicUrl) {
		RequestListener listener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				sendResult(response, true, "weibo.com");
			}

			@Override
			public void onIOException(IOException e) {
				sendResult(e.getMessage(), false, "weibo.com");
			}

			@Override
			public void onError(WeiboException e) {
				sendResult(e.getMessage(), false, "weibo.com");
			}
		};
		StatusesAPI api = new StatusesAPI(AccessTokenKeeper.readAccessToken(this));
		// The order is local file, then URL, then text only. An empty string counts as absent.
		if (!StringUtils.isEmpty(sPicPath)) {
			api.upload(sText, sPicPath, listener);
		} else if (!StringUtils.isEmpty(sPicUrl)) {
			api.uploadUrlText(sText, sPicUrl, listener);
		} else {
			api.update(sText, listener);
		}
	}

	/** As SendToWeiBo, to Tencent Weibo. */
	protected void SendToQQWeibo(String sText, String sPicPath, String sPicUrl) {
		HttpCallback callback = new HttpCallback() {
			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if (result != null && result.isSuccess()) {
					sendResult(result.getObj().toString(), true, "t.qq.com");
				} else {
					// A null result fails with an empty reason.
					sendResult(result == null ? "" : result.getError_message(), false, "t.qq.com");
				}
			}
		};
		WeiboAPI api = new WeiboAPI(tqqAccount());
		if (!StringUtils.isEmpty(sPicPath)) {
			api.addPic(this, sText, "json", sPicPath, callback);
		} else if (!StringUtils.isEmpty(sPicUrl)) {
			api.addPicUrl(this, sText, "json", sPicUrl, callback);
		} else {
			api.addWeibo(this, sText, "json", callback);
		}
	}

	private void sendResult(final String resultTxt, final boolean success, final String fl) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SendResult(resultTxt, success, fl);
			}
		});
	}

	/** isTimeline: to Moments (朋友圈), else to a chat. */
	protected void SendToWeiXinText(boolean isTimeline, String text) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		// WeChat shows the description. The text goes both as the object and as the description.
		msg.description = text;
		sendToWeiXin("text", msg, isTimeline);
	}

	/** path: the picture's local file. */
	protected void SendToWeiXinImage(boolean isTimeline, String path) {
		WXImageObject imageObject = new WXImageObject();
		imageObject.imagePath = path;
		WXMediaMessage msg = new WXMediaMessage(imageObject);
		msg.thumbData = wxThumb(path);
		sendToWeiXin("img", msg, isTimeline);
	}

	/** thumbPath: a local picture the link is shown with. */
	protected void SendToWeiXinWebpage(boolean isTimeline, String url, String title, String thumbPath) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		msg.thumbData = wxThumb(thumbPath);
		sendToWeiXin("webpage", msg, isTimeline);
	}

	private void sendToWeiXin(String type, WXMediaMessage msg, boolean isTimeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix plus the current milliseconds keeps transactions apart between sends.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Only a refused hand-over is shown here. WeChat shares never reach SendResult.
		if (!wxApi.sendReq(req)) {
			toast(this, "分享到微信失败，请稍后再试");
		}
	}

	/** A small JPEG of the picture in path, at most WX_THUMB_SIZE on its longer side; null without one. */
	private byte[] wxThumb(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// The first pass reads only the size. An unreadable file leaves the size at -1, so sample
		// stays 1 and the later decode returns null.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles while the halved longer side stays at least 120. For 1000 px the sample is 8,
		// decoding to about 125 px.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= WX_THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// Never enlarges, and each side is kept at least 1 px. For 125 px the scale is 0.96,
		// giving 120.
		float scale = Math.min(1f, (float) WX_THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// createScaledBitmap may hand back the same bitmap when the size is unchanged. This check
		// keeps it from being recycled twice.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		bitmap.recycle();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private void authComplete(final SnsType snsType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnAuthComplete(snsType);
			}
		});
	}

	/** Shows why (sToast + sReason) and tells DoSnsLoginFailure. */
	private void snsFailure(final String sType, final String sToast, final String sReason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast(SnsBaseActivity.this, sToast + (sReason == null ? "" : sReason));
				DoSnsLoginFailure(sType, sReason);
			}
		});
	}

	private AccountModel tqqAccount() {
		// The stored token is read on each call, so a fresh TQQAuth takes effect at once.
		return new AccountModel(Util.getSharePersistent(this, "ACCESS_TOKEN"));
	}

	/**
	 * Binds the authorised account to the signed-in user on the server (bind_type 1 Sina, 2 Tencent
	 * Weibo), the binding a later log-in restores. Nothing to bind to before a sign-in.
	 */
	private void bindReq(int bindType, String name, String refreshToken, String token, String expiresIn,
			String userId) {
		// Before a sign-in the token is stored locally only, with no server binding.
		if (Constants.userinfo == null) {
			return;
		}
		WeiboBindRequest request = new WeiboBindRequest();
		request.setBind_type(bindType);
		request.setName(name);
		request.setRefresh_token(refreshToken);
		request.setAccessTokenKey(token);
		request.setExpirationDateKey(expiresIn);
		request.setUserIDKey(userId);
		new WeiboBindHandler(bindHandler).excute(request);
	}

	/** Only a failed binding is shown. */
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and -1 carry a message string. Every other code is ignored.
			if (msg.what == 1 || msg.what == -1) {
				toast(SnsBaseActivity.this, (String) msg.obj);
			}
		}
	};

	/**
	 * null, empty or non-numeric text reads as 0.
	 */
	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
