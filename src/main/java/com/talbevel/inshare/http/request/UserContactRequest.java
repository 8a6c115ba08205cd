/*
 * BaseRequest subclass carrying a String accounts and two ints, from_type and check_relation, each
 * through a getter and setter.
 */
package com.talbevel.inshare.http.request;

public class UserContactRequest extends BaseRequest {
	private String accounts;
	private int from_type;
	/**
	 * Both int fields default to 0 when their setters are never called, and accounts stays null.
	 */
	private int check_relation;

	public String getAccounts() {
		return accounts;
	}

	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}

	public int getFrom_type() {
		return from_type;
	}

	public void setFrom_type(int from_type) {
		this.from_type = from_type;
	}

	public int getCheck_relation() {
		return check_relation;
	}

	public void setCheck_relation(int check_relation) {
		this.check_relation = check_relation;
	}

}
