/*
 * Keeps the installed listeners in install order and offers each arriving packet to every one of
 * them, delivering it to those whose accept returns true. A Throwable from any listener ends that
 * packet's delivery and is turned into a code-4 error packet, which is queued back into
 * ProtocalHandler.
 */
package com.talbevel.inshare.sockets.handler;

import com.talbevel.inshare.packets.ErrorPacket;
import com.talbevel.inshare.packets.InPacket;

import java.util.ArrayList;
import java.util.List;

class ProcessorRouter
{
	private List<IPacketListener> listeners = new ArrayList<IPacketListener>();
	
	public ProcessorRouter(int capacity)
	{
		
	}
	
	public int getListenCount(){
		return listeners.size();
	}
	
	public void installProcessor(IPacketListener listener)
	{
		listeners.add(listener);
	}
	
	public void UninstallProcessor(IPacketListener listener)
	{
		listeners.remove(listener);
	}
	
	public void packetArrived(final InPacket packet)
	{
		try{
			// The size is read again on each pass; a listener that throws stops delivery of this
			// packet to the listeners after it.
			for(int i = 0 ; i < listeners.size() ; ++i)
			{
				if(listeners.get(i).accept(packet))
					listeners.get(i).packetArrived(packet);
			}
		}
		catch(Throwable t){
			// listener failures are reported with error code 4
			ErrorPacket errorPacket = new ErrorPacket(4);
			errorPacket.errorMessage = t.toString();
			ProtocalHandler.getInstance().addIncomingPacket( errorPacket);
		}
	}
}
