package com.talbevel.inshare.http.request;

/**
 * Request body changing the password to newpassword (given twice) after the old one.
 */
public class UpdatePwdRequest extends BaseRequest {
	private String password;
	private String newpassword;
	/**
	 * newpassword a second time; nothing here checks that the two match.
	 */
	private String repassword;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setRepassword(String repassword) {
		this.repassword = repassword;
	}

}
