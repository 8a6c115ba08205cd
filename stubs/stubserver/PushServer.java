/*
 * Stand-in for the InShare server's push socket (part of the stub server in this package).
 * Frames both ways are big-endian [int32 length incl. the 8-byte header][int32 type][UTF-8 JSON body].
 * It takes login (1, JSON uid/time/token/hash/referens, the token checked against the account's
 * current sign), heartbeat (6) and logout (4); it sends pushes 1010/1011/1012 with
 * {"content":...,"is_msg":0|1} and a header-only 1005 to the older socket when the same account
 * signs in elsewhere. It never sends 1002/1003.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PushServer {
	static final int LOGIN = 1, LOGOUT = 4, HEARTBEAT = 6, KICK = 1005;
	static final int PUSH_ALBUM = 1010, PUSH_NOTICE = 1011, PUSH_FRIEND_ALBUM = 1012;

	/** Checks a socket login: returns true when the token is the account's current one. */
	interface TokenCheck {
		boolean valid(int uid, String token);
	}

	final class Conn {
		final Socket socket;
		final DataOutputStream out;
		volatile int uid;
		volatile String token;
		volatile int heartbeats;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void send(int type, String json) {
			try {
				byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
				out.writeInt(body.length + 8);
				out.writeInt(type);
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private final ServerSocket server;
	private final TokenCheck check;
	private final Map<Integer, Conn> online = new ConcurrentHashMap<Integer, Conn>();
	private volatile boolean running = true;

	PushServer(int port, TokenCheck check) throws IOException {
		this.check = check;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "stubserver-push");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	boolean isOnline(int uid) {
		return online.containsKey(uid);
	}

	Conn conn(int uid) {
		return online.get(uid);
	}

	/** Sends a push to a signed-in user; returns false when the user has no socket. */
	boolean push(int uid, int type, String content, int isMsg) {
		Conn c = online.get(uid);
		if (c == null) {
			return false;
		}
		JsonObject o = new JsonObject();
		o.addProperty("content", content);
		o.addProperty("is_msg", isMsg);
		c.send(type, o.toString());
		log("push " + type + " to user " + uid + ": " + o);
		return true;
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : online.values()) {
			c.close();
		}
		online.clear();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stubserver-push-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	private void serve(Socket s) {
		Conn c = null;
		try {
			c = new Conn(s);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (running) {
				int len = in.readInt();
				int type = in.readInt();
				if (len < 8 || len > (1 << 20)) {
					log("bad frame length " + len);
					break;
				}
				byte[] body = new byte[len - 8];
				in.readFully(body);
				String json = new String(body, StandardCharsets.UTF_8);
				if (type == LOGIN) {
					login(c, json);
				} else if (type == HEARTBEAT) {
					c.heartbeats++;
				} else if (type == LOGOUT) {
					log("logout of user " + c.uid);
					break;
				} else {
					log("ignored packet type " + type);
				}
			}
		} catch (IOException e) {
			// connection closed by the app
		} finally {
			if (c != null) {
				if (c.uid != 0) {
					online.remove(c.uid, c);
				}
				c.close();
			}
		}
	}

	private void login(Conn c, String json) {
		int uid;
		String token;
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			uid = o.get("uid").getAsInt();
			token = o.has("token") ? o.get("token").getAsString() : "";
		} catch (RuntimeException e) {
			log("unreadable socket login: " + json);
			return;
		}
		if (!check.valid(uid, token)) {
			log("socket login refused for user " + uid);
			c.close();
			return;
		}
		c.uid = uid;
		c.token = token;
		Conn old = online.put(uid, c);
		log("socket login of user " + uid);
		if (old != null && old != c) {
			// the same session reconnecting only replaces its old socket; another sign-in kicks it
			if (!token.equals(old.token)) {
				log("user " + uid + " signed in elsewhere: 1005 to the older socket");
				old.send(KICK, null);
			} else {
				old.close();
			}
		}
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}
}
