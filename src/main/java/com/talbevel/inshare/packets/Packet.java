/*
 * Fields shared by incoming and outgoing packets, with the total length taken as the subclass
 * header length plus getBodyLength.
 */
package com.talbevel.inshare.packets;

import java.nio.ByteBuffer;

public abstract class Packet {
	protected byte[] PacketID ={'Y','M','S','G'};
	protected char version = 0x03;
	protected char pad=0x00;
	protected int Status=0;
	protected int Length;//length of whole packet
	protected int ServiceType;
	protected int SessionID=0;
	protected String msJson;
	
	public Packet() {

	}
	
	/**
	 * Both arguments are ignored; parsing happens in InPacket's constructor through parseHeader
	 * and parseBody.
	 */
	protected Packet(ByteBuffer buf,int length) {
	    
	}
	
	protected abstract int getHeaderLength();
	
	public int GetServiceType(){
		return ServiceType;
	}
	
	public int getSessionID(){
		return SessionID;
	}
	
	public int getStatus(){
		return Status;
	}
	
    protected int getBodyLength(){
        return Length;
    }
    
    public int getAllLength(){
    	return getHeaderLength() + getBodyLength();
    }
}
