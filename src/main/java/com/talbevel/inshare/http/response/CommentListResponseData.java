/*
 * Holds one photo comment as a mutable bean. Each field has a plain getter and setter with no
 * checks, so null strings and any int values pass through unchanged.
 */
package com.talbevel.inshare.http.response;

/**
 * One comment on a photo; reply_userid and reply_nickname name the commenter it answers (0/null
 * for none).
 */
public class CommentListResponseData {
	private int userid;
	private String nickname;
	private String avatar;
	private String content;
	/**
	 * Kept as the raw string; nothing here parses or checks the time format.
	 */
	private String created_time;
	private int reply_userid;
	private String reply_nickname;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public int getReply_userid() {
		return reply_userid;
	}

	/**
	 * Set separately from reply_nickname, so nothing here keeps the two reply fields in step.
	 */
	public void setReply_userid(int reply_userid) {
		this.reply_userid = reply_userid;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

}
