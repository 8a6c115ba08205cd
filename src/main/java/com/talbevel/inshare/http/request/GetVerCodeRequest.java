package com.talbevel.inshare.http.request;

/**
 * Request body asking for an SMS verification code for the phone number account.
 */
public class GetVerCodeRequest extends BaseRequest {
	/**
	 * Also inherited and sent by the code check, password reset and register requests.
	 */
	private String account;

	public void setAccount(String account) {
		this.account = account;
	}

}
