package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * Address of the push socket server, from the sign-in reply's "socket_config"; stored with the user.
 */
public class SocketConfig implements Serializable {
	private String host;
	/**
	 * There are no setters; host and port come only from the sign-in reply.
	 */
	private int port;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
