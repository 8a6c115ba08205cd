/*
 * Records one linked account as a Serializable bean: an int bind type, a name, a refresh token,
 * and strings for an access token, an expiration date and a user id. Accessors store and return
 * values unchanged, which lets these objects sit in UserInfo's serializable bind list.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

public class WeiboBind implements Serializable{
	private int bind_type;
	private String name;
	private String refresh_token;
	/**
	 * The three capitalized fields are assigned without a this. prefix because the setter
	 * parameters use lower-case names.
	 */
	private String AccessTokenKey;
	private String ExpirationDateKey;
	private String UserIDKey;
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
	
	
}
