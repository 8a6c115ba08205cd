/*
 * Writes the 8-byte length and type header of outgoing packets.
 */
package com.talbevel.inshare.packets;

import com.talbevel.inshare.util.LogUtil;

import java.nio.ByteBuffer;

public abstract class BasicOutPacket extends OutPacket {

	@Override
	protected void putHeader(ByteBuffer buf) {
		buf.putInt(Length);
		buf.putInt(ServiceType);
	}
	
	@Override
	protected void postFillHeader(ByteBuffer buf) {
		// After the body the position is the packet length, if writing began at 0. For example, 8
		// header and 40 body bytes give 48, which goes into the first four bytes before the
		// position is restored.
		int iLen = buf.position();
		Length = iLen;
		buf.position(0);
		buf.putInt(Length);
		buf.position(iLen);
		LogUtil.d("Send Service Type:"+ServiceType+" Json:"+msJson);
	}

	@Override
	protected int getHeaderLength() {
		return 8;
	}
}
