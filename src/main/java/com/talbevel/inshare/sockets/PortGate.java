/*
 * Keeps connections in a ConcurrentHashMap keyed by id. start must run before any other method,
 * because the map is created only there; later start calls keep the existing map. Creating a
 * connection under an id already in use closes the old one. Releasing by connection removes the
 * map entry only if it still points to that same connection.
 */
package com.talbevel.inshare.sockets;

import com.talbevel.inshare.packets.OutPacket;
import com.talbevel.inshare.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接池: 按id登记连接, 发包时按id找连接, 释放时关闭并注销
 */
public class PortGate implements IConnectionPool {

	private Map<String, IConnection> connections;

	@Override
	public synchronized void start() {
		// Creation happens inside the synchronized start, so two callers can't each install a map.
		if (connections == null) {
			connections = new ConcurrentHashMap<String, IConnection>();
		}
	}

	@Override
	public IConnection getConnection(String id) {
		return connections.get(id);
	}

	@Override
	public IConnection newTCPConnection(String id, InetSocketAddress remote,
			boolean start) {
		IConnection connection = new TCPConnection(id, remote);
		// put replaces any earlier connection under this id. The old one is closed so its threads
		// end instead of running unregistered.
		IConnection old = connections.put(id, connection);
		if (old != null) {
			old.close();
		}
		if (start) {
			connection.start();
		}
		return connection;
	}

	@Override
	public void send(String id, OutPacket packet) {
		IConnection connection = connections.get(id);
		if (connection == null) {
			LogUtil.w("no connection " + id + ", packet dropped");
			return;
		}
		connection.send(packet);
	}

	@Override
	public void release(String id) {
		// Removing before closing means a send racing with release either finds nothing or sends
		// into a connection that is already closing.
		IConnection connection = connections.remove(id);
		if (connection != null) {
			connection.close();
		}
	}

	@Override
	public void release(IConnection connection) {
		if (connection == null) {
			return;
		}
		// The two-argument remove leaves the entry alone if the id now maps to a newer connection.
		// In every case only the given connection is closed.
		connections.remove(connection.getId(), connection);
		connection.close();
	}
}
