package com.talbevel.inshare.beans;

/**
 * One page of Sina Weibo friends.
 */
public class SnsUserList {
	/**
	 * Holds a single page, so a longer friend list takes several of these.
	 */
	private SnsUser[] users;

	public SnsUser[] getUsers() {
		return users;
	}

}
