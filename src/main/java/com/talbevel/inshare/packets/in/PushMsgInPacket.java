/*
 * After the BasicBodyInPacket constructor has read the body into msJson, Gson maps that JSON onto
 * a PushMsgInBean; any failure becomes a PacketParseException.
 */
package com.talbevel.inshare.packets.in;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.packets.PacketParseException;

import java.nio.ByteBuffer;

/**
 * 推送消息(1010影集动态, 1011通知/消息, 1012好友影集), 包体为JSON
 */
public class PushMsgInPacket extends BasicBodyInPacket {

	public PushMsgInBean pushMsgInBean;

	public PushMsgInPacket(ByteBuffer buf, int len) throws PacketParseException {
		super(buf, len);
		try {
			// Gson returns null for null or empty input, which the check below turns into an
			// error.
			pushMsgInBean = new Gson().fromJson(msJson, PushMsgInBean.class);
		} catch (JsonParseException e) {
			// Malformed JSON surfaces as the checked exception that packet callers already handle.
			// The cause is dropped, but the raw body goes into the message.
			throw new PacketParseException("bad push body: " + msJson);
		}
		if (pushMsgInBean == null) {
			throw new PacketParseException("empty push body");
		}
	}
}
