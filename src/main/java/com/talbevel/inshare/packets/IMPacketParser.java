/*
 * Turns a complete packet at the buffer's position into a typed InPacket, chosen by its service
 * type. It passes that packet, and any error packets, to the ProtocalHandler singleton. Only
 * parseIncoming and ProcessError do real work; the other IParser methods return fixed values or do
 * nothing.
 */
package com.talbevel.inshare.packets;

import android.util.Log;

import com.talbevel.inshare.packets.in.BasicBodyInPacket;
import com.talbevel.inshare.packets.in.MsgStatusPacket;
import com.talbevel.inshare.packets.in.NotifyHiInPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.nio.ByteBuffer;

public class IMPacketParser implements IParser {
    @Override
    public boolean accept(ByteBuffer buf) {
        return false;
    }

    @Override
    public int getLength(ByteBuffer buf) {
        return 0;
    }

    private int getServiceType(ByteBuffer buf) {
        // The service type is the second int of the header, four bytes after the length; this
        // absolute get leaves the position unchanged.
        return buf.getInt(buf.position() + 4);
    }

    @Override
    public InPacket parseIncoming(ByteBuffer buf, int length) throws PacketParseException {
        InPacket packet = null;
        InPacket inpacket = null;
        // An absolute read, so the position stays at the packet start for the constructor chosen
        // below.
        int packetLength = buf.getInt(buf.position());
        // only parse once the whole packet is in the buffer
        if (packetLength <= buf.limit() - buf.position()) {
            // When fewer bytes remain than packetLength, the switch is skipped and null is
            // returned with the buffer untouched.
            try {
                switch (getServiceType(buf)) {
                    // Types 1002 and 1003 leave inpacket null, and that null is what gets handed
                    // on and returned.
                    case 1002:
                        break;
                    case 1003:
                        break;
                    case 1007:
                        inpacket = new NotifyHiInPacket(buf, length);
                        break;


                    case 1009:
                        inpacket = new MsgStatusPacket(buf, length);
                        break;
                    // Types 1010 to 1012 share one push-message class; any type not listed gets
                    // the generic BasicBodyInPacket.
                    case 1010:
                    case 1011:
                    case 1012:
                        inpacket = new PushMsgInPacket(buf, length);
                        break;
                    default:
                        inpacket = new BasicBodyInPacket(buf, length);
                        break;
                }
            } catch (PacketParseException e) {
                Log.i("IMM", "PacketParseException:" + e.getMessage());
                return packet;
            }
            ProtocalHandler.getInstance().addIncomingPacket(inpacket);
            packet = inpacket;
        }

        return packet;
    }

    @Override
    public void setBuffer(ByteBuffer recvBuf) {

    }

    @Override
    public int relocate(ByteBuffer buf) {
        return 0;
    }

    @Override
    public boolean isDuplicate(InPacket in) {
        return false;
    }

    /**
     * Error packets skip parsing and go to the same handler as parsed packets.
     */
    @Override
    public void ProcessError(ErrorPacket packet) {
        ProtocalHandler.getInstance().addIncomingPacket(packet);
    }
}
