/*
 * BaseRequest subclass carrying one int, noticeid, declared after its accessors and 0 until set.
 */
package com.talbevel.inshare.http.request;

public class DelNoticeRequest extends BaseRequest {
	public int getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}

	private int noticeid;
}
