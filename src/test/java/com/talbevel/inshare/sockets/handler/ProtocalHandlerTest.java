/*
 * Runs ProtocalHandler against a one-connection loopback ServerSocket acting as the push server.
 * The test sets the static user and socket config, installs a listener that queues every packet it
 * is given, and asks for login. It then reads the login frame off the accepted socket, replies
 * with two frames, and checks that only the push reaches the listener, and only once. Finally it
 * closes the socket and polls until the handler reports that it is no longer logged in. The
 * finally block uninstalls the listener and clears the statics because the handler is a
 * process-wide singleton.
 */
package com.talbevel.inshare.sockets.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.Sign;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocalHandlerTest {

	private final Gson gson = new Gson();

	@Test(timeout = 30000)
	public void loginIsFramedPushReachesListenerDropReleases() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UserInfo user = new UserInfo();
			user.setUserid(42);
			user.setSignObject(gson.fromJson(
					"{\"uid\":42,\"time\":1400000000,\"token\":\"tk\",\"hash\":\"hs\"}", Sign.class));
			Constants.userinfo = user;
			// The handler connects to the host and port in Constants.socket_config, so these must
			// point at this server before sendLoginRequest.
			Constants.socket_config = gson.fromJson("{\"host\":\"127.0.0.1\",\"port\":"
					+ server.getLocalPort() + "}", SocketConfig.class);
			final LinkedBlockingQueue<InPacket> got = new LinkedBlockingQueue<InPacket>();
			IPacketListener listener = new IPacketListener() {
				public boolean accept(InPacket packet) {
					// Accepting every packet means the queue sees everything the handler delivers.
					return true;
				}

				public void packetArrived(InPacket packet) {
					got.add(packet);
				}
			};
			ProtocalHandler handler = ProtocalHandler.getInstance();
			handler.init(RuntimeEnvironment.getApplication());
			handler.installProcessor(listener);
			try {
				handler.sendLoginRequest();

				Socket client = server.accept();
				DataInputStream in = new DataInputStream(client.getInputStream());
				// The first int counts the whole frame including its 8 header bytes, so the body
				// is length - 8 bytes; the second int is the type, 1 for login.
				int length = in.readInt();
				assertEquals(1, in.readInt());
				byte[] body = new byte[length - 8];
				in.readFully(body);
				JsonObject login = JsonParser.parseString(
						new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				// Reading uid as a string lets both the number 42 and the string "42" pass.
				assertEquals("42", login.get("uid").getAsString());
				assertEquals("tk", login.get("token").getAsString());

				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				// a type the parser does not take must not hold up the push behind it
				writePacket(out, 1002, "{}");
				writePacket(out, 1010, "{\"content\":\"新照片\",\"is_msg\":0}");
				// Waits up to 10 s for the first delivered packet, which must be the 1010 push and
				// not the 1002 frame.
				InPacket packet = got.poll(10, TimeUnit.SECONDS);
				assertNotNull(packet);
				assertEquals(1010, packet.GetServiceType());
				assertEquals("新照片", ((PushMsgInPacket) packet).pushMsgInBean.getContent());
				// the parser queues the packet itself: it must arrive once only
				assertNull(got.poll(300, TimeUnit.MILLISECONDS));

				// the server drops the socket: the connection is released for a new login
				client.close();
				// Polls every 50 ms for up to 10 s, because the handler notices the close on its
				// own thread.
				long end = System.currentTimeMillis() + 10000;
				while (handler.isLogined() && System.currentTimeMillis() < end) {
					Thread.sleep(50);
				}
				assertFalse(handler.isLogined());
			} finally {
				handler.UninstallProcessor(listener);
				Constants.userinfo = null;
				Constants.socket_config = null;
			}
		}
	}

	private static void writePacket(DataOutputStream out, int type, String json) throws Exception {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		// The length counts the header too: "{}" gives 8 + 2 = 10.
		out.writeInt(8 + body.length);
		out.writeInt(type);
		out.write(body);
		out.flush();
	}
}
