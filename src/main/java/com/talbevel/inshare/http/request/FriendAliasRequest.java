/*
 * BaseRequest subclass carrying an int friendsid and a String alias, through plain getters and
 * setters.
 */
package com.talbevel.inshare.http.request;

public class FriendAliasRequest  extends BaseRequest{
	private int friendsid;
	/**
	 * alias is held exactly as given, so it stays null if never set.
	 */
	private String alias;

	public int getFriendsid() {
		return friendsid;
	}

	public void setFriendsid(int friendsid) {
		this.friendsid = friendsid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
