/*
 * Only passes the buffer and length to the BasicBodyInPacket constructor, so all parsing belongs
 * to the superclass.
 */
package com.talbevel.inshare.packets.in;

import com.talbevel.inshare.packets.PacketParseException;

import java.nio.ByteBuffer;

/**
 * 消息状态(1009)
 */
public class MsgStatusPacket extends BasicBodyInPacket {

	public MsgStatusPacket(ByteBuffer buf, int len) throws PacketParseException {
		super(buf, len);
	}
}
