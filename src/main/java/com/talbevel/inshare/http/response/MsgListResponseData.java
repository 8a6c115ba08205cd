package com.talbevel.inshare.http.response;

/**
 * One private message in the message list: its sender, text, time and an optional image.
 */
public class MsgListResponseData {
	private int userid;
	private String nickname;
	private String avatar;
	private String content;
	/**
	 * Kept as the server's text; nothing here parses it.
	 */
	private String created_time;
	/**
	 * Optional, so a message may be text only.
	 */
	private String image;

	public int getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_time() {
		return created_time;
	}

	public String getImage() {
		return image;
	}

}
