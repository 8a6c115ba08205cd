package com.talbevel.inshare.http.response;

/**
 * An InShare user found for a phone contact or social account (keyed by that account in the
 * reply); isfriend 1 when already a friend, alias the user's name for them.
 */
public class UserContactResponseData {
	private int userid;
	private String nickname;
	private String avatar;
	/**
	 * The current user's name for them; it may differ from nickname.
	 */
	private String alias;
	private String account;
	/**
	 * An int flag: 1 means friend, anything else not.
	 */
	private int isfriend;

	public int getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAlias() {
		return alias;
	}

	public String getAccount() {
		return account;
	}

	public int getIsfriend() {
		return isfriend;
	}

}
