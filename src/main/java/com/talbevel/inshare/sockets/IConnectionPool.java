/*
 * Contract for a registry of connections keyed by a string id: create a connection, look it up,
 * send through it, and release it.
 */
package com.talbevel.inshare.sockets;

import com.talbevel.inshare.packets.OutPacket;

import java.net.InetSocketAddress;

/**
 * 按id管理连接
 */
public interface IConnectionPool {

	void start();

	/** 没有该id的连接时返回null */
	IConnection getConnection(String id);

	/**
	 * The start flag decides whether the new connection begins connecting at once or waits for its
	 * own start call.
	 */
	IConnection newTCPConnection(String id, InetSocketAddress remote, boolean start);

	/** 没有该id的连接时丢弃 */
	void send(String id, OutPacket packet);

	void release(String id);

	void release(IConnection connection);
}
