/*
 * An InPacket with no header or body: its two public fields carry an error code and message, and
 * both parse hooks do nothing.
 */
package com.talbevel.inshare.packets;

import java.nio.ByteBuffer;

/**
 * 错误包: 不来自网络, 由连接(socket错误)或监听者(errorCode 4)放入接收队列
 */
public class ErrorPacket extends InPacket {

	public int errorCode;
	public String errorMessage;

	public ErrorPacket(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	protected void parseHeader(ByteBuffer buf) throws PacketParseException {
	}

	@Override
	protected void parseBody(ByteBuffer buf) throws PacketParseException {
	}

	@Override
	protected int getHeaderLength() {
		// No header bytes, because the packet is built in code and never read from a buffer.
		return 0;
	}
}
