package com.talbevel.inshare.http.request;

/**
 * Request body for signing in with account (the phone number) and password.
 */
public class LoginRequest extends BaseRequest {
	private String account;
	/**
	 * Sent unchanged, as the form field named password.
	 */
	private String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
