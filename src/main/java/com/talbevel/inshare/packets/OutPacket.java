/*
 * Base for outgoing packets. toBuffer writes the header, then the body, then calls postFill, so
 * subclasses can patch fields such as the length that are only known after writing. The helpers
 * append a key and a value, each followed by the 0xC0 0x80 separator that
 * InPacket.DecodeStringValue looks for.
 */
package com.talbevel.inshare.packets;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public abstract class OutPacket extends Packet {
	
    protected abstract void putHeader(ByteBuffer buf);

    protected abstract void putBody(ByteBuffer buf);

    protected void postFill(ByteBuffer buf){
    	postFillHeader(buf);
    	postFillBody(buf);
    }
    
    protected abstract void postFillHeader(ByteBuffer buf);
    
    protected abstract void postFillBody(ByteBuffer buf);

    public void toBuffer(ByteBuffer buf){
        putHeader(buf);
        putBody(buf);
        postFill(buf);
    }
    
    protected void offerKeyValuePair(String _key,String _value,ByteBuffer _destBuf,String sEncoding)
    {
    	// A null key or value is logged and nothing is written, so the pair is skipped whole.
    	if(_key==null || _value==null)
    	{
    		Log.e("IMM", "Can't offerKeyValuePair when _key is " + _key + " _value is " + _value);   
    		return;
    	}
    	try {
        	// The key is always UTF-8 and only the value uses sEncoding. If sEncoding is
        	// unsupported, the stack trace is printed and the key and its separator are already
        	// written.
        	byte[] bKey = _key.getBytes("UTF-8");
        	_destBuf.put(bKey);
    		_destBuf.put((byte)-64);
    		_destBuf.put((byte)-128);
    		byte[] bVal = _value.getBytes(sEncoding); 
    		_destBuf.put(bVal);
			_destBuf.put((byte)-64);
			_destBuf.put((byte)-128);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    }

    protected void offerKeyValuePair(String _key,String _value,ByteBuffer _destBuf)
    {
    	offerKeyValuePair(_key,_value,_destBuf,"UTF-8");
    }
}
