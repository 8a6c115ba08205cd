// Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Oauth2AccessToken (not served by any
// registry): an OAuth 2 access token with its expiry time.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mAccessToken = "";
	private String mRefreshToken = "";
	/** Expiry in ms since the epoch; 0 means the token carries no expiry (a token restored from the server). */
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** @param expiresIn lifetime in seconds, as the authorisation answers it */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		setExpiresIn(expiresIn);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken)
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	private void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
