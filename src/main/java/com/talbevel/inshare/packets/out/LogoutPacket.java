/*
 * Outgoing packet of service type 4 that carries no body; both body hooks write nothing.
 */
package com.talbevel.inshare.packets.out;

import com.talbevel.inshare.packets.BasicOutPacket;

import java.nio.ByteBuffer;

public class LogoutPacket extends BasicOutPacket {

	public LogoutPacket() {
		this.ServiceType = 4;
	}

	@Override
	protected void putBody(ByteBuffer buf) {
	}

	@Override
	protected void postFillBody(ByteBuffer buf) {
	}
	
}
