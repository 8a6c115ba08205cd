package com.talbevel.inshare.http.request;

/**
 * Request body checking the verification code ver_code sent to account.
 */
public class CheckVerCodeRequest extends GetVerCodeRequest {
	/**
	 * Sent together with account, inherited from GetVerCodeRequest.
	 */
	private String ver_code;

	public void setVer_code(String ver_code) {
		this.ver_code = ver_code;
	}

}
