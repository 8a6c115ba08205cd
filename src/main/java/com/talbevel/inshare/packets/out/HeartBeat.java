/*
 * Outgoing packet with service type 6 and no body; both body hooks write nothing.
 */
package com.talbevel.inshare.packets.out;

import com.talbevel.inshare.packets.BasicOutPacket;

import java.nio.ByteBuffer;

public class HeartBeat extends BasicOutPacket {
	public HeartBeat() {
		this.ServiceType = 6;
	}

	@Override
	protected void putBody(ByteBuffer buf) {
	}

	@Override
	protected void postFillBody(ByteBuffer buf) {
	}
}
