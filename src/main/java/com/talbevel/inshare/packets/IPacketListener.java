/*
 * Lets a listener filter incoming packets with accept and receive them through packetArrived.
 */
package com.talbevel.inshare.packets;

public interface IPacketListener {
    public abstract boolean accept(InPacket paramInPacket);

    public abstract void packetArrived(InPacket paramInPacket);
}
