/*
 * Reads the 8-byte header of incoming packets at the buffer's current position: a 4-byte total
 * length, then a 4-byte service type.
 */
package com.talbevel.inshare.packets;

import java.nio.ByteBuffer;

public abstract class BasicInPacket extends InPacket {

	public BasicInPacket(ByteBuffer buf,int length) throws PacketParseException {
		super(buf,length);
	}

    @Override
	protected void parseHeader(ByteBuffer buf) throws PacketParseException {
        Length = buf.getInt();
        ServiceType = buf.getInt();
    }

	@Override
	protected int getHeaderLength() {
		return 8;
	}
}
