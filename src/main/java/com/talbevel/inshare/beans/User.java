package com.talbevel.inshare.beans;

/**
 * The uploader heading a day's photos in an album's grouped photo list.
 */
public class User {
	private String avatar;
	private String nickname;
	private String date;

	/**
	 * These are the same three fields a Photos title row carries: avatar, nickname and date.
	 */
	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDate() {
		return date;
	}

}
