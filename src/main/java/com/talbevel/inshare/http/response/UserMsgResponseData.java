/*
 * Holds one notice: its noticeid and userid, a NoticeJson message body, an action string and a
 * creation time, each with a plain getter and setter.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.NoticeJson;

public class UserMsgResponseData {
	/**
	 * The int ids start at 0, so an id of 0 cannot be told apart from one that was never set.
	 */
	private int noticeid;

	private int userid;

	private NoticeJson msg_json;

	private String action;

	/**
	 * Stored as the raw String it is given; no date parsing or format check happens here.
	 */
	private String created_time;

	public int getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public NoticeJson getMsg_json() {
		return msg_json;
	}

	public void setMsg_json(NoticeJson msg_json) {
		this.msg_json = msg_json;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

}
