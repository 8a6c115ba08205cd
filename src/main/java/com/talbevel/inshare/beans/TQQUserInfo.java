package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * A Tencent Weibo friend: openid, nick (shown name), name (account name) and head (avatar URL).
 */
public class TQQUserInfo implements Serializable {
	/**
	 * Read-only: every field comes from the friends reply.
	 */
	private String openid;
	private String nick;
	private String name;
	private String head;

	public String getOpenid() {
		return openid;
	}

	public String getNick() {
		return nick;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

}
