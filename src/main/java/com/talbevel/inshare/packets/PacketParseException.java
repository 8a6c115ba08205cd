/*
 * Checked exception carrying only a message, thrown when an incoming packet can't be parsed.
 */
package com.talbevel.inshare.packets;

/**
 * 包解析错误
 */
public class PacketParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PacketParseException(String message) {
		super(message);
	}
}
