/*
 * Task run on the handler's executor that empties the shared incoming-packet queue, handing each
 * packet to firePacketArrived until poll returns null.
 */
package com.talbevel.inshare.sockets.handler;

import com.talbevel.inshare.packets.InPacket;

import java.util.concurrent.Callable;

public class PacketEventTrigger<T> 
implements Callable<Object> 
{
	@Override
	public T call() throws Exception
	{
		InPacket packet = ProtocalHandler.getInstance().removeIncomingPacket();
		while(packet != null){
			ProtocalHandler.getInstance().firePacketArrived(packet);
			packet = ProtocalHandler.getInstance().removeIncomingPacket();
		}
		return null;
	}

}
