/*
 * BaseRequest subclass holding five String fields and an int bind_type, each reached through a
 * plain getter and setter. All Strings are null until set.
 */
package com.talbevel.inshare.http.request;

public class WeiboBindRequest extends BaseRequest {

	private String name;
	private String refresh_token;
	/**
	 * These three fields begin with a capital letter, so their setters can assign without this,
	 * because the lower-case parameter names do not shadow them.
	 */
	private String AccessTokenKey;
	private String ExpirationDateKey;
	private String UserIDKey;
	/**
	 * bind_type defaults to 0 when setBind_type is never called.
	 */
	private int bind_type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getAccessTokenKey() {
		return AccessTokenKey;
	}

	public void setAccessTokenKey(String accessTokenKey) {
		AccessTokenKey = accessTokenKey;
	}

	public String getExpirationDateKey() {
		return ExpirationDateKey;
	}

	public void setExpirationDateKey(String expirationDateKey) {
		ExpirationDateKey = expirationDateKey;
	}

	public String getUserIDKey() {
		return UserIDKey;
	}

	public void setUserIDKey(String userIDKey) {
		UserIDKey = userIDKey;
	}

	public int getBind_type() {
		return bind_type;
	}

	public void setBind_type(int bind_type) {
		this.bind_type = bind_type;
	}
}
