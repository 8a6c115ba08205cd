/*
 * Contract for recognising, measuring and decoding incoming packets held in a ByteBuffer, with
 * hooks for realigning the buffer, checking for duplicates and passing on error packets.
 */
package com.talbevel.inshare.packets;

import java.nio.ByteBuffer;

public abstract interface IParser
{
  public abstract boolean accept(ByteBuffer paramByteBuffer);

  public abstract int getLength(ByteBuffer paramByteBuffer);

  /**
   * The int is the length passed on to the packet constructor; IMPacketParser returns null when no
   * complete packet is ready.
   */
  public abstract InPacket parseIncoming(ByteBuffer paramByteBuffer, int paramInt) throws PacketParseException;

  public abstract void setBuffer(ByteBuffer paramByteBuffer);
  
  public abstract int relocate(ByteBuffer buf); //struct pos fix
  
  public abstract boolean isDuplicate(InPacket in);//check duplicate
  
  public abstract void ProcessError(ErrorPacket packet);
}
