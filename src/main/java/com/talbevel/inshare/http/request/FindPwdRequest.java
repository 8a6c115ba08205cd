package com.talbevel.inshare.http.request;

/**
 * Request body setting the new password newpwd of account, proven by its verification code.
 */
public class FindPwdRequest extends CheckVerCodeRequest {
	/**
	 * Sent with account and ver_code, both inherited from CheckVerCodeRequest.
	 */
	private String newpwd;

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}

}
