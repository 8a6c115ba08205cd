package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * The session signature the server gives at sign-in (sent as a JSON string in "sign"); the push
 * socket login carries it. Kept inside UserInfo, so it stays Serializable.
 */
public class Sign implements Serializable {
	private int uid;
	/**
	 * uid and time are numbers here, but LoginSucessBean carries them as strings, so they are
	 * converted when the socket login is built.
	 */
	private long time;
	private String token;
	private String hash;

	public int getUid() {
		return uid;
	}

	public long getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public String getHash() {
		return hash;
	}

}
