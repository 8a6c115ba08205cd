/*
 * BaseRequest subclass with the same two fields as FriendAliasRequest: an int friendsid and a
 * String alias.
 */
package com.talbevel.inshare.http.request;

public class FriendsAliasRequest extends BaseRequest {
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
