package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * A user as album, discovery and profile replies list them. gender: 1 male, 2 female, 0 not
 * given; is_friend 1 when the user is already a friend.
 */
public class Users implements Serializable {
	private int userid;
	private String nickname;
	private String avatar;
	private String alias;
	private int gender;
	/**
	 * is_friend is an int, not a boolean, so test it with == 1.
	 */
	private int is_friend;

	public int getUserid() {
		return userid;
	}

	/**
	 * Only userid, avatar and alias can change locally. nickname, gender and is_friend stay as the
	 * reply gave them.
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getGender() {
		return gender;
	}

	public int getIs_friend() {
		return is_friend;
	}

}
