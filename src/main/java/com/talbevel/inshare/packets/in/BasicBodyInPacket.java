/*
 * Reads an incoming packet body as a UTF-8 JSON string into msJson, after the header has been
 * parsed. Too little data makes it restore the buffer position to the header start and throw. A
 * Length below 8 also throws.
 */
package com.talbevel.inshare.packets.in;

import com.talbevel.inshare.packets.BasicInPacket;
import com.talbevel.inshare.packets.PacketParseException;
import com.talbevel.inshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class BasicBodyInPacket extends BasicInPacket {
	public HashMap<String, String> mBodyValue;
	public List<HashMap<String, String>> mAllList;

	public BasicBodyInPacket(ByteBuffer buf, int len) throws PacketParseException {
		super(buf, len);
	}

	@Override
	protected void parseBody(ByteBuffer buf) throws PacketParseException {
		// Bytes still in the buffer plus the header already consumed, so it compares with Length,
		// which counts the header too.
		int nCanReadBodyLength = buf.limit() - buf.position() + getHeaderLength();

		if (this.Length > nCanReadBodyLength) {
			buf.position(buf.position() - getHeaderLength());
			throw new PacketParseException("packet lenth not enough for this packet~~");
		}

		if (this.Length < 8) {
			throw new PacketParseException("An error was happened in parseBody");
		}

		int iOldPos = buf.position();

		// The body is Length minus 8 bytes. For example, Length 20 reads 12 bytes of JSON.
		byte[] body = new byte[Length - 8];
		buf.get(body);
		
		try {
			msJson = new String(body,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d("Received Service Type:"+this.ServiceType + " Json:" + msJson);
		if (buf.position() - iOldPos != (Length - 8)) {
			throw new PacketParseException("An error was happened in parseBody");
		}
	}

}
