/*
 * BaseRequest subclass carrying two ints, to_userid and noticeid, through plain getters and
 * setters.
 */
package com.talbevel.inshare.http.request;

public class ConfirmFriendRequest extends BaseRequest {
	private int to_userid;

	public int getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(int to_userid) {
		this.to_userid = to_userid;
	}

	public int getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}

	/**
	 * Declared after its accessors; it defaults to 0 until setNoticeid is called.
	 */
	private int noticeid;
}
