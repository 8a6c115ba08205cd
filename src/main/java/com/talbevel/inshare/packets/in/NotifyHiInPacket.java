/*
 * Only passes the buffer and length to the BasicBodyInPacket constructor, so all parsing belongs
 * to the superclass.
 */
package com.talbevel.inshare.packets.in;

import com.talbevel.inshare.packets.PacketParseException;

import java.nio.ByteBuffer;

/**
 * 打招呼通知(1007)
 */
public class NotifyHiInPacket extends BasicBodyInPacket {

	public NotifyHiInPacket(ByteBuffer buf, int len) throws PacketParseException {
		super(buf, len);
	}
}
