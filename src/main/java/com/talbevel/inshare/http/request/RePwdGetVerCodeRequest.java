/*
 * BaseRequest subclass carrying a String account and an int findpwd, through getters and setters.
 */
package com.talbevel.inshare.http.request;

public class RePwdGetVerCodeRequest extends BaseRequest {
	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getFindpwd() {
		return findpwd;
	}

	public void setFindpwd(int findpwd) {
		this.findpwd = findpwd;
	}

	/**
	 * Declared after its accessors; findpwd defaults to 0 until it is set.
	 */
	private int findpwd;
}
