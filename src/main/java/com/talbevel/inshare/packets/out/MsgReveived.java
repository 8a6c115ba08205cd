/*
 * Outgoing packet of service type 12 whose body is the given JSON string, encoded with the
 * platform default charset.
 */
package com.talbevel.inshare.packets.out;

import com.talbevel.inshare.packets.BasicOutPacket;

import java.nio.ByteBuffer;

public class MsgReveived extends BasicOutPacket {
	

	public MsgReveived(String sjson) {
		this.ServiceType = 12;
		msJson = sjson;
	}

	@Override
	protected void putBody(ByteBuffer buf) {
		buf.put(msJson.getBytes());
	}

	@Override
	protected void postFillBody(ByteBuffer buf) {
	}
}
