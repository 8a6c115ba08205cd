/*
 * Holds one notice as plain fields, each with a getter and a setter: an action string, a target
 * user's id and avatar, content text, an int offline push value and a notice id. No method checks
 * or converts values, so ints read 0 and strings read null until set.
 */
package com.talbevel.inshare.beans;

public class NoticeJson {
	private String action;
	private int target_userid;
	private String target_avatar;
	private String content;
	private int offline_push;
	private int noticeid;
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getTarget_userid() {
		return target_userid;
	}
	public void setTarget_userid(int target_userid) {
		this.target_userid = target_userid;
	}
	public String getTarget_avatar() {
		return target_avatar;
	}
	public void setTarget_avatar(String target_avatar) {
		this.target_avatar = target_avatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getOffline_push() {
		return offline_push;
	}
	public void setOffline_push(int offline_push) {
		this.offline_push = offline_push;
	}
	public int getNoticeid() {
		return noticeid;
	}
	public void setNoticeid(int noticeid) {
		this.noticeid = noticeid;
	}
	
}
