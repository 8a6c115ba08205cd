/*
 * BaseRequest subclass carrying one int, to_userid, which stays 0 until set.
 */
package com.talbevel.inshare.http.request;

public class AddFriendRequest extends BaseRequest {

	private int to_userid;

	public int getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(int to_userid) {
		this.to_userid = to_userid;
	}
}
