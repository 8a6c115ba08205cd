/*
 * A process-wide singleton that owns the connection pool and sends login, heartbeat, logout and
 * receipt packets over the one connection registered as "1". Incoming packets enter through
 * addIncomingPacket into a synchronized queue. Each addition submits PacketEventTrigger to the
 * static executor, which drains the queue and passes each packet to firePacketArrived. That method
 * handles error packets and offline push notifications itself and forwards every non-error packet
 * to the ProcessorRouter. init must supply a Context before installProcessor runs or before a push
 * or kick-out packet arrives, because those paths use mContext.
 */
package com.talbevel.inshare.sockets.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.socket.LoginSucessBean;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.packets.ErrorPacket;
import com.talbevel.inshare.packets.IMPacketParser;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.packets.out.HeartBeat;
import com.talbevel.inshare.packets.out.LoginSuccess;
import com.talbevel.inshare.packets.out.LogoutPacket;
import com.talbevel.inshare.packets.out.MsgReveived;
import com.talbevel.inshare.sockets.IConnection;
import com.talbevel.inshare.sockets.IConnectionPool;
import com.talbevel.inshare.sockets.PortGate;
import com.talbevel.inshare.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ProtocalHandler {

	private ProcessorRouter router;
	private static final int PROCESSOR_COUNT = 4;
	/**
	 * Static, so a single executor serves the handler; increaseClient is called in the constructor
	 * and after each login request is sent, and decreaseClient once per release call.
	 */
	private final static SingleExecutor executor = new SingleExecutor();

	private IConnectionPool channelPool;

	/**
	 * Pool id of the server connection; the login check, every send and ProcessError all use it.
	 */
	private String mainId = "1";

	/**
	 * Set when sendLoginRequest opens a connection; ProcessError and release reset it to null, so
	 * the next login request builds a new one.
	 */
	private IConnection connection;

	private Context mContext;

	/**
	 * Post-incremented per login request, so the first request carries "0", the second "1", and so
	 * on.
	 */
	private int reference = 0;

	protected Callable<Object> packetEventTrigger;

	/**
	 * LinkedList is not thread-safe, so every access goes through the synchronized add, remove and
	 * isEmpty methods.
	 */
	private Queue<InPacket> receiveQueue;

	/**
	 * The pool is started before any connection is requested, and the router, trigger and queue
	 * exist before the first packet can be queued.
	 */
	private ProtocalHandler() {
		channelPool = new PortGate();
		channelPool.start();
		setRouter(new ProcessorRouter(PROCESSOR_COUNT));
		packetEventTrigger  = new PacketEventTrigger<>();
		receiveQueue = new LinkedList<InPacket>();
		executor.increaseClient();
	}

	public static ProtocalHandler getInstance() {
		return ProtocalHandlerSingletonHolder.uniqueInstance;
	}

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that creation happen once even under concurrent calls.
	 */
	private static class ProtocalHandlerSingletonHolder {
		final static ProtocalHandler uniqueInstance = new ProtocalHandler();
	}

	public void init(Context context) {
		this.mContext = context;
	}

	public boolean isLogined() {
		return channelPool.getConnection(mainId) != null;
	}

	public void sendLoginRequest() {
		// Sends nothing when the pool already holds connection "1" or when no user is signed in.
		if (!isLogined() && Constants.userinfo != null
				) {
			UserInfo user = Constants.userinfo;
			// An existing connection is reused; host and port come from socket_config when it is
			// present, otherwise the built-in defaults apply.
			if (connection == null) {
				String host = "203.0.113.10";
				int port = 7071;
				if (Constants.socket_config !=null){
					host = Constants.socket_config.getHost();
					port = Constants.socket_config.getPort();
				}
				InetSocketAddress remote = new InetSocketAddress(host, port);
				connection = channelPool.newTCPConnection(mainId, remote, false);
				connection.setParser(new IMPacketParser());
				connection.start();

			}

			LoginSucessBean mLoginSucessBean = new LoginSucessBean();
			Sign msign = user.getSignObject();
			// Without a sign object, the login bean goes out with only the reference set.
			if (msign != null) {
				mLoginSucessBean.setUid(String.valueOf(msign.getUid()));
				mLoginSucessBean.setTime(String.valueOf(msign.getTime()));
				mLoginSucessBean.setToken(msign.getToken());
				mLoginSucessBean.setHash(msign.getHash());
			}
			mLoginSucessBean.setReferens(String.valueOf(reference++));
			Gson gson = new Gson();
			String sJson = gson.toJson(mLoginSucessBean);
			LoginSuccess packet = new LoginSuccess(sJson);
			channelPool.send(mainId, packet);
			executor.increaseClient();
		}
	}

	 
		public void sendHeartBeat() {
		   	HeartBeat packet = new HeartBeat();
  			channelPool.send(mainId, packet);
		}
	
	public void Logout(){
		LogoutPacket out = new LogoutPacket();
		channelPool.send(mainId, out);
	}
	
	public void sendMsgStatus(String hashid){
		MsgReveived out = new MsgReveived(hashid);
		channelPool.send(mainId, out);
	}

	/**
	 * Releases the pool entry by id and forgets the local connection, so a later sendLoginRequest
	 * opens a fresh one.
	 */
	public void ProcessError(String sMsg) {
		channelPool.release(mainId);
		connection = null;
	}

	public void release() {
  		if(channelPool!=null){
			channelPool.release(connection);
  			connection = null;
		}
			executor.decreaseClient();
	}

	public ProcessorRouter getRouter() {
		return router;
	}

	public void setRouter(ProcessorRouter router) {
		this.router = router;
	}

	/**
	 * Clears notification id 2, the one showNotificationMsg posts while no listener is installed.
	 */
	public void installProcessor(IPacketListener listener) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(2);
		this.router.installProcessor(listener);
	}

	public void UninstallProcessor(IPacketListener listener) {
		this.router.UninstallProcessor(listener);
	}

	public synchronized void addIncomingPacket(InPacket packet) {
		if (packet == null) {
			LogUtil.i("An empty packet is Incoming~~");
		} else {
			receiveQueue.offer(packet);
			// Each queued packet submits the trigger once, but one trigger drains every queued
			// packet, so later submissions can find the queue empty and return at once.
			executor.submit(packetEventTrigger);

		}
	}

	public synchronized InPacket removeIncomingPacket() {
		return receiveQueue.poll();
	}

	public synchronized boolean isEmpty() {
		return receiveQueue.isEmpty();
	}

	public void firePacketArrived(InPacket packet) {
		// Error packets are logged and never reach the router.
		if (packet instanceof ErrorPacket) {
			LogUtil.w("An Error packet is Incoming:"
					+ ((ErrorPacket) packet).errorMessage);

			// errors raised by listeners (code 4) keep the connection
			if (((ErrorPacket) packet).errorCode != 4)
			{
				ProcessError(((ErrorPacket) packet).errorMessage);
			} 
			
  		} else {
  			// A push message arriving while no listener is installed becomes a system
  			// notification; it is still forwarded to the router below.
  			if(packet instanceof PushMsgInPacket&&router.getListenCount()==0){
  				showNotificationMsg(GetMsgDescription(((PushMsgInPacket) packet).pushMsgInBean));
  			}
  			// service type 1005: user kicked out by the server
  			if(1005==packet.GetServiceType()){
  				((InShareApplication) mContext.getApplicationContext()).KickOut();
  			}
			 
			// Push and kick-out packets also reach the router here, after their side effects.
			router.packetArrived(packet);
  		}
	}
	
	private String GetMsgDescription(PushMsgInBean pushbean){
		return pushbean!=null? pushbean.getContent():"";
	}
	
	private void showNotificationMsg(String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();

		Notification notification = new Notification();
		// Sound, vibration and lights need the voice setting and a normal ringer; otherwise
		// vibration only if the shake setting is 1; otherwise the defaults left by new
		// Notification() are used.
		if (Constants.userinfo
				.getOpenvoice() == 1 && isAudioNormal()) {
			notification.defaults = Notification.DEFAULT_ALL;
		}
		else if (Constants.userinfo
				.getOpenshake() == 1) {
			notification.defaults = Notification.DEFAULT_VIBRATE;

		}
		CharSequence contentTitle = mContext.getString(R.string.app_name);
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent(mContext, WelcomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("operation_status", "0");
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The builder's result replaces the earlier Notification, carrying over only its defaults
		// value.
		notification = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setDefaults(notification.defaults)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		// Assigning flags overwrites whatever the builder set, leaving auto-cancel so a tap
		// dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Every message posts under the fixed id 2, so it replaces the previous notification
		// instead of stacking.
		mNotificationManager.notify(2, notification);

	}
	
	public boolean isAudioNormal() {
		

		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes both count as not normal, which suppresses sound in
		// showNotificationMsg.
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
}
