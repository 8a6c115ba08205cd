// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.model.AccountModel (not
// served by any registry): the token the API calls are made with.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	private final String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
