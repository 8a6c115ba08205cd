/*
 * Base for incoming packets. Its ByteBuffer constructor parses the header and then the body, so
 * subclasses read their fields in that order from the current position. A helper decodes strings
 * that end in a two-byte separator.
 */
package com.talbevel.inshare.packets;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public abstract class InPacket extends Packet{

    /**
     * parseHeader and parseBody run before any subclass field initializers, so a subclass field
     * with an initializer would be reset after parsing.
     */
    protected InPacket(ByteBuffer buf,int length) throws PacketParseException{
        super(buf,length);
        parseHeader(buf);
        parseBody(buf);
    }
    
    protected InPacket(){
    }

    protected abstract void parseHeader(ByteBuffer buf)  throws PacketParseException;
    
    protected abstract void parseBody(ByteBuffer buf)  throws PacketParseException;
    
    // reads a string terminated by the 0xC0 0x80 separator, or returns null if none is found
    protected String DecodeStringValue(ByteBuffer buf,String sEncoding) throws PacketParseException{
    	int posi = buf.position();
    	int iLeftLen = buf.limit()-posi;
    	
    	String s = null;
    	int i=0;
    	for(;i<iLeftLen;i++)
    	{
    		// -64 and -128 are the signed bytes 0xC0 and 0x80. On a match i is advanced onto the
    		// 0x80, and a 0xC0 in the last byte never matches.
    		if(-64 == buf.get(posi+i) && i+1<iLeftLen)
    		{
    			if(-128==buf.get(posi+(++i)))
    				break;
    		}
    	}
    	// For bytes 'a','b',0xC0,0x80 the loop stops at i=3. content then takes i-1 = 2 bytes, and
    	// getChar consumes both separator bytes; a separator at the start yields "".
    	if(i<iLeftLen)
    	{
    		byte[] content = new byte[i-1];
    		buf.get(content);
    		buf.getChar();
    		try {
				s = new String(content, sEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An unknown encoding name becomes a PacketParseException, after the bytes and
				// separator have already been consumed.
				throw new PacketParseException(e.getMessage());
			}
    	}
    	// When no separator remains this is null, and the position is unchanged.
    	return s;
    }

    protected String DecodeStringValue(ByteBuffer buf) throws PacketParseException{
    	return DecodeStringValue(buf,"UTF-8");
    }

}
