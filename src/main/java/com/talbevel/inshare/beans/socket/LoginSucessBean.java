/*
 * Carries the socket login fields, each held as a String; the class has one setter per field and
 * no getters or other logic.
 */
package com.talbevel.inshare.beans.socket;

/**
 * socket登录包内容, 取自用户的sign; referens为本次登录的序号
 */
public class LoginSucessBean {
	private String uid;
	private String time;
	private String token;
	private String hash;
	private String referens;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setReferens(String referens) {
		this.referens = referens;
	}
}
