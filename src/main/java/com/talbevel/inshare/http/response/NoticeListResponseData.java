package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.NoticeJson;

/**
 * One notice. msg_json is the notice body as the server sends it, a JSON string; msgjson holds it
 * parsed (NoticeListHandler fills it). action names the kind, e.g. notice_confirmfriend.
 */
public class NoticeListResponseData {
	private int noticeid;
	private String action;
	private String created_time;
	/**
	 * Raw text as received; msgjson stays null until setMsgjson is called with it decoded.
	 */
	private String msg_json;
	private NoticeJson msgjson;

	public int getNoticeid() {
		return noticeid;
	}

	public String getAction() {
		return action;
	}

	public String getCreated_time() {
		return created_time;
	}

	public String getMsg_json() {
		return msg_json;
	}

	public NoticeJson getMsgjson() {
		return msgjson;
	}

	/**
	 * The only writer of msgjson; msg_json is left as it came.
	 */
	public void setMsgjson(NoticeJson msgjson) {
		this.msgjson = msgjson;
	}

}
