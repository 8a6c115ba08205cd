/*
 * Contract for packet consumers: the router calls packetArrived only for packets whose accept
 * returns true.
 */
package com.talbevel.inshare.sockets.handler;

import com.talbevel.inshare.packets.InPacket;

public interface IPacketListener {
	boolean accept(InPacket packet);
	void packetArrived(final InPacket packet);
}
