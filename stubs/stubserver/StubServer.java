/*
 * Stand-in for the InShare server, the app's own backend, which can't be had here. It answers the
 * HTTP API the app's handlers call (the path part of every Constants.host URL, GET query or POST
 * form/multipart parameters, JSON {"status":1,"datas":...} or {"status":0,"error":{"errormsg":...}})
 * and runs the push socket (PushServer) in the same process. State lives in memory; uploads are kept
 * as files in a temporary directory and served back by URL. It binds 127.0.0.1 only.
 *
 * Start: java stubserver.StubServer [httpPort [pushPort]]   (0 or none: a free port), or
 *   mvn -q -B -o compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dstubserver.port=8080 -Dstubserver.pushPort=7071]
 * In tests: StubServer s = StubServer.start(0); Constants.host.setServer(s.baseUrl()); ... s.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.Model.Account;
import stubserver.Model.Album;
import stubserver.Model.Comment;
import stubserver.Model.Message;
import stubserver.Model.Notice;
import stubserver.Model.Photo;

public class StubServer {

	/** A refused request: becomes {"status":0,"error":{"errormsg":msg}}. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	interface Api {
		Object call(Form f, HttpExchange ex) throws Exception;
	}

	/** The path of each Constants.host URL this server answers (field name -> path). */
	static final Map<String, String> PATHS = new LinkedHashMap<String, String>();

	// kept in step with com.talbevel.inshare.Constants.host.setServer
	static {
		PATHS.put("login_url", "/user/login");
		PATHS.put("register_url", "/user/register");
		PATHS.put("user_register_url", "/user/sns/login");
		PATHS.put("get_ver_code_url", "/user/vercode/get");
		PATHS.put("check_ver_code", "/user/vercode/check");
		PATHS.put("re_pwd_get_ver_code_url", "/user/pwd/vercode");
		PATHS.put("find_pwd_url", "/user/pwd/find");
		PATHS.put("update_pwd_url", "/user/pwd/update");
		PATHS.put("user_info_url", "/user/info");
		PATHS.put("update_user_info_url", "/user/info/update");
		PATHS.put("user_album_list_url", "/user/albums");
		PATHS.put("user_contact_url", "/user/contact");
		PATHS.put("user_msg_url", "/user/msg");
		PATHS.put("search_user_url", "/user/search");
		PATHS.put("report_user_url", "/user/report");
		PATHS.put("weibo_bind_url", "/user/weibo/bind");
		PATHS.put("weibo_unbind_url", "/user/weibo/unbind");
		PATHS.put("init_url", "/init");
		PATHS.put("feedback_url", "/feedback");
		PATHS.put("add_friend_url", "/friend/add");
		PATHS.put("confirm_friend_url", "/friend/confirm");
		PATHS.put("del_friend_url", "/friend/del");
		PATHS.put("friend_list_url", "/friend/list");
		PATHS.put("friend_alias_url", "/friend/alias");
		PATHS.put("friends_album_list_url", "/friend/albums");
		PATHS.put("may_know_list_url", "/friend/mayknow");
		PATHS.put("album_list_url", "/album/list");
		PATHS.put("album_info_url", "/album/info");
		PATHS.put("album_info_photos_url", "/album/photos");
		PATHS.put("album_msg_url", "/album/msg");
		PATHS.put("album_settings_url", "/album/settings");
		PATHS.put("create_album_url", "/album/create");
		PATHS.put("quit_album_url", "/album/quit");
		PATHS.put("del_album_user", "/album/user/del");
		PATHS.put("apply_join_album_url", "/album/join/apply");
		PATHS.put("approved_join_album_url", "/album/join/approve");
		PATHS.put("join_album_with_code_url", "/album/join/code");
		PATHS.put("new_invite_code_url", "/album/invitecode/new");
		PATHS.put("invite_add_album_url", "/album/invite/add");
		PATHS.put("agree_invite_url", "/album/invite/agree");
		PATHS.put("reject_invite_url", "/album/invite/reject");
		PATHS.put("collect_album_url", "/album/collect");
		PATHS.put("collect_albums_list_url", "/album/collect/list");
		PATHS.put("share_album_url", "/album/share");
		PATHS.put("share_album_list_url", "/album/share/list");
		PATHS.put("update_same_image_url", "/album/sameimage");
		PATHS.put("wxshare_url", "/album/wxshare");
		PATHS.put("album_photo_info_url", "/photo/info");
		PATHS.put("upload_url", "/photo/upload");
		PATHS.put("photo_setting_url", "/photo/setting");
		PATHS.put("add_comment_url", "/photo/comment/add");
		PATHS.put("comment_list_url", "/photo/comment/list");
		PATHS.put("collect_image_url", "/photo/collect");
		PATHS.put("check_collect_url", "/photo/collect/check");
		PATHS.put("collection_users_url", "/photo/collect/users");
		PATHS.put("discovery_albums_list_url", "/discovery/albums");
		PATHS.put("search_url", "/discovery/search");
		PATHS.put("msg_list_url", "/msg/list");
		PATHS.put("del_notice_url", "/notice/del");
		PATHS.put("unread_notice_msg_url", "/notice/unread");
	}

	static final int PAGE = 10;

	private final Gson gson = new Gson();
	private final Random random = new SecureRandom();
	private final HttpServer http;
	private final PushServer push;
	private final ExecutorService pool;
	private final Path dir;
	private final String base;
	private final Map<String, Api> routes = new HashMap<String, Api>();

	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Integer> byAccount = new HashMap<String, Integer>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
	private final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<Integer, Comment> comments = new HashMap<Integer, Comment>();
	private final Map<Integer, String[]> shares = new HashMap<Integer, String[]>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private int nextId = 1;
	private long seq;
	private String latestVersion;

	private StubServer(int port, int pushPort) throws IOException {
		dir = Files.createTempDirectory("stubserver");
		push = new PushServer(pushPort, this::tokenValid);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		routes();
		http.start();
		log("InShare stub server at " + base + ", push socket 127.0.0.1:" + push.port());
	}

	// ------------------------------------------------------------------ public API (start and tests)

	/** Starts the server on 127.0.0.1 (0 = a free port); the push socket takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, 0);
	}

	public static StubServer start(int port, int pushPort) throws IOException {
		return new StubServer(port, pushPort);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 0);
		int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stubserver.pushPort", 0);
		StubServer s = start(port, pushPort);
		System.out.println("base URL: " + s.baseUrl());
		System.out.println("push port: " + s.pushPort());
		Thread.currentThread().join();
	}

	/** e.g. http://127.0.0.1:38211 (no trailing slash) */
	public String baseUrl() {
		return base;
	}

	public int pushPort() {
		return push.port();
	}

	public void stop() {
		http.stop(0);
		push.stop();
		pool.shutdownNow();
		try (java.util.stream.Stream<Path> files = Files.list(dir)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.deleteIfExists(p);
			}
			Files.deleteIfExists(dir);
		} catch (IOException ignored) {
			// a temporary directory left behind
		}
	}

	/** The last SMS code issued for an account (null when none), as also printed to the log. */
	public synchronized String lastCode(String account) {
		return codes.get(account);
	}

	/** The user id of an account, 0 when it is not registered. */
	public synchronized int userId(String account) {
		Integer id = byAccount.get(account);
		return id == null ? 0 : id;
	}

	/** True while the user has a signed-in push socket. */
	public boolean isOnline(int userid) {
		return push.isOnline(userid);
	}

	/** Heartbeats received on the user's current push socket. */
	public int heartbeats(int userid) {
		PushServer.Conn c = push.conn(userid);
		return c == null ? 0 : c.heartbeats;
	}

	/** Sends a push (1010/1011/1012) to a signed-in user; false when the user is offline. */
	public boolean push(int userid, int type, String content, int isMsg) {
		return push.push(userid, type, content, isMsg);
	}

	/** Sends the header-only 1005 (signed in elsewhere) to the user's push socket. */
	public boolean kick(int userid) {
		PushServer.Conn c = push.conn(userid);
		if (c == null) {
			return false;
		}
		c.send(PushServer.KICK, null);
		return true;
	}

	/** The version init_url reports (default: the version the app sends, i.e. no update). */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** A same-image hint the album page of that user shows until update_same_image_url clears it. */
	public synchronized void setSameImageJson(int albumsid, int userid, String json) {
		album(albumsid).sameImage.put(userid, json);
	}

	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	public synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<Map<String, String>>(feedbacks);
	}

	// ------------------------------------------------------------------ HTTP plumbing

	private void routes() {
		Map<String, Api> a = new HashMap<String, Api>();
		a.put("get_ver_code_url", (f, ex) -> verCode(f, false));
		a.put("re_pwd_get_ver_code_url", (f, ex) -> verCode(f, true));
		a.put("check_ver_code", (f, ex) -> checkCode(f.str("account"), f.str("ver_code")));
		a.put("register_url", this::register);
		a.put("login_url", this::login);
		a.put("user_register_url", this::snsLogin);
		a.put("find_pwd_url", (f, ex) -> findPwd(f));
		a.put("update_pwd_url", (f, ex) -> updatePwd(f, me(ex)));
		a.put("init_url", (f, ex) -> init(f));
		a.put("feedback_url", (f, ex) -> feedback(f, ex));
		a.put("user_info_url", (f, ex) -> userInfo(f, me(ex)));
		a.put("update_user_info_url", (f, ex) -> updateUserInfo(f, me(ex)));
		a.put("weibo_bind_url", (f, ex) -> weiboBind(f, me(ex)));
		a.put("weibo_unbind_url", (f, ex) -> weiboUnbind(f, me(ex)));
		a.put("friend_list_url", (f, ex) -> friendList(me(ex)));
		a.put("add_friend_url", (f, ex) -> addFriend(f, me(ex)));
		a.put("confirm_friend_url", (f, ex) -> confirmFriend(f, me(ex)));
		a.put("del_friend_url", (f, ex) -> delFriend(f, me(ex)));
		a.put("friend_alias_url", (f, ex) -> alias(f, me(ex)));
		a.put("may_know_list_url", (f, ex) -> mayKnow(me(ex)));
		a.put("search_user_url", (f, ex) -> searchUsers(f.str("keyword"), me(ex), false));
		a.put("search_url", (f, ex) -> search(f, me(ex)));
		a.put("user_contact_url", (f, ex) -> userContact(f, me(ex)));
		a.put("report_user_url", (f, ex) -> report(f, me(ex)));
		a.put("user_msg_url", (f, ex) -> noticeList(f, me(ex)));
		a.put("del_notice_url", (f, ex) -> delNotice(f, me(ex)));
		a.put("msg_list_url", (f, ex) -> msgList(f, me(ex)));
		a.put("unread_notice_msg_url", (f, ex) -> m("unread_msg", me(ex).newMsg, "unread_notice", me(ex).newNotice));
		a.put("album_list_url", (f, ex) -> albumList(f, me(ex)));
		a.put("create_album_url", (f, ex) -> createAlbum(f, me(ex)));
		a.put("album_info_url", (f, ex) -> albumInfo(f, me(ex)));
		a.put("album_info_photos_url", (f, ex) -> albumPhotos(f, me(ex)));
		a.put("album_photo_info_url", (f, ex) -> photoInfo(f, me(ex)));
		a.put("album_settings_url", (f, ex) -> albumSettings(f, me(ex)));
		a.put("new_invite_code_url", (f, ex) -> newInviteCode(f, me(ex)));
		a.put("join_album_with_code_url", (f, ex) -> joinWithCode(f, me(ex)));
		a.put("agree_invite_url", (f, ex) -> answerInvite(f, me(ex), true));
		a.put("reject_invite_url", (f, ex) -> answerInvite(f, me(ex), false));
		a.put("apply_join_album_url", (f, ex) -> applyJoin(f, me(ex)));
		a.put("approved_join_album_url", (f, ex) -> approveJoin(f, me(ex)));
		a.put("del_album_user", (f, ex) -> delAlbumUser(f, me(ex)));
		a.put("user_album_list_url", (f, ex) -> albumMembers(f, me(ex)));
		a.put("quit_album_url", (f, ex) -> quitAlbum(f, me(ex)));
		a.put("collect_album_url", (f, ex) -> collectAlbum(f, me(ex)));
		a.put("collect_albums_list_url", (f, ex) -> collectedAlbums(f, me(ex)));
		a.put("friends_album_list_url", (f, ex) -> friendsAlbums(f, me(ex)));
		a.put("share_album_list_url", (f, ex) -> shareAlbumList(f, me(ex)));
		a.put("share_album_url", (f, ex) -> shareAlbum(f, me(ex)));
		a.put("discovery_albums_list_url", (f, ex) -> discovery(me(ex)));
		a.put("upload_url", (f, ex) -> upload(f, me(ex)));
		a.put("photo_setting_url", (f, ex) -> photoSetting(f, me(ex)));
		a.put("check_collect_url", (f, ex) -> m("had_collect", photo(f).collectors.contains(me(ex).id) ? 1 : 0));
		a.put("collect_image_url", (f, ex) -> collectImage(f, me(ex)));
		a.put("collection_users_url", (f, ex) -> collectionUsers(f, me(ex)));
		a.put("comment_list_url", (f, ex) -> commentList(f, me(ex)));
		a.put("add_comment_url", (f, ex) -> addComment(f, me(ex)));
		a.put("album_msg_url", (f, ex) -> albumMsgs(f, me(ex)));
		a.put("update_same_image_url", (f, ex) -> {
			album(f.num("albumsid")).sameImage.remove(me(ex).id);
			return null;
		});
		a.put("invite_add_album_url", (f, ex) -> inviteToAlbum(f, me(ex)));
		a.put("wxshare_url", (f, ex) -> wxShare(f, me(ex)));
		for (Map.Entry<String, String> e : PATHS.entrySet()) {
			routes.put(e.getValue(), a.get(e.getKey()));
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
				return;
			}
			if (path.startsWith("/qrcode/")) {
				send(ex, 200, "image/png", qrcode(path.substring(8).replace(".png", "")));
				return;
			}
			if (path.startsWith("/share/") || path.startsWith("/comment/")) {
				send(ex, 200, "text/html;charset=UTF-8", page(path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Api api = routes.get(path);
			if (api == null) {
				log(ex.getRequestMethod() + " " + path + " -> 404");
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Form f = Form.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody());
			log(ex.getRequestMethod() + " " + path + " " + f.fields + (f.files.isEmpty() ? "" : " files " + f.files.keySet()));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			try {
				Object datas;
				synchronized (this) {
					datas = api.call(f, ex);
				}
				reply.put("status", 1);
				if (datas != null) {
					reply.put("datas", datas);
				}
			} catch (Fail e) {
				reply.put("status", 0);
				reply.put("error", m("errormsg", e.getMessage()));
			}
			String json = gson.toJson(reply);
			log("  -> " + (json.length() > 600 ? json.substring(0, 600) + "..." : json));
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private void file(HttpExchange ex, String name) throws IOException {
		// "p12_thumb.jpg" and "p12_origin.jpg" are the same stored file "p12.jpg"
		String stored = name.replace("_thumb", "").replace("_origin", "");
		Path p = dir.resolve(stored).normalize();
		if (!p.startsWith(dir) || !Files.isRegularFile(p)) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = stored.endsWith(".png") ? "image/png" : "image/jpeg";
		send(ex, 200, type, Files.readAllBytes(p));
	}

	private synchronized String page(String path) {
		int id = Integer.parseInt(path.replaceAll("\\D", "").isEmpty() ? "0" : path.replaceAll("\\D", ""));
		if (path.startsWith("/share/")) {
			String[] s = shares.get(id);
			if (s == null) {
				return "<html><body>not found</body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"><title>" + esc(s[0]) + "</title></head><body><h3>" + esc(s[0])
					+ "</h3>" + (s[1].isEmpty() ? "" : "<img src=\"" + s[1] + "\" width=\"100%\">") + "</body></html>";
		}
		Comment c = comments.get(id);
		if (c == null) {
			return "<html><body></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><b>" + esc(nick(c.user)) + "</b>"
				+ (c.replyUser != 0 ? " 回复 <b>" + esc(c.replyNickname) + "</b>" : "") + "：" + esc(c.content)
				+ "</body></html>";
	}

	private byte[] qrcode(String userid) throws Exception {
		BitMatrix bm = new QRCodeWriter().encode("inshare://" + userid, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(bm.getWidth(), bm.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bm.getWidth(); x++) {
			for (int y = 0; y < bm.getHeight(); y++) {
				img.setRGB(x, y, bm.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ sessions

	/**
	 * The signed-in account of a request: the QAuthor header carrying a token this server issued, or
	 * else the session cookie set at sign-in.
	 */
	private Account me(HttpExchange ex) {
		String q = ex.getRequestHeaders().getFirst("QAuthor");
		if (q != null && !q.isEmpty()) {
			Matcher mt = Pattern.compile("[0-9a-f]{32}").matcher(q);
			while (mt.find()) {
				Integer uid = sessions.get(mt.group());
				if (uid != null) {
					return accounts.get(uid);
				}
			}
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					c = c.trim();
					if (c.startsWith("stub_token=")) {
						Integer uid = sessions.get(c.substring(11));
						if (uid != null) {
							return accounts.get(uid);
						}
					}
				}
			}
		}
		throw new Fail("请先登录");
	}

	private boolean tokenValid(int uid, String token) {
		synchronized (this) {
			Account a = accounts.get(uid);
			return a != null && !a.token.isEmpty() && a.token.equals(token);
		}
	}

	/** A new sign for the account; the reply carries it and sets the session cookie. */
	private Map<String, Object> signIn(Account a, HttpExchange ex) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		a.token = hex(b);
		a.time = String.valueOf(System.currentTimeMillis() / 1000);
		a.hash = md5(a.id + a.time + a.token);
		sessions.put(a.token, a.id);
		ex.getResponseHeaders().add("Set-Cookie", "stub_token=" + a.token + "; Path=/");
		log("user " + a.id + " (" + a.account + ") signed in");
		Map<String, Object> user = userinfo(a);
		user.put("sign", sign(a));
		return m("sign", sign(a), "userinfo", user, "socket_config", m("host", "127.0.0.1", "port", push.port()));
	}

	private String sign(Account a) {
		return gson.toJson(m("uid", a.id, "time", Long.parseLong(a.time), "token", a.token, "hash", a.hash));
	}

	// ------------------------------------------------------------------ accounts

	private Object verCode(Form f, boolean forReset) {
		String account = f.str("account");
		if (account.isEmpty()) {
			throw new Fail("请输入手机号");
		}
		boolean known = byAccount.containsKey(account);
		if (!forReset && known) {
			throw new Fail("该手机号已注册");
		}
		if (forReset && !known) {
			throw new Fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account, code);
		log("SMS code for " + account + ": " + code);
		return null;
	}

	private Object checkCode(String account, String code) {
		String c = codes.get(account);
		if (c == null || !c.equals(code)) {
			throw new Fail("验证码错误");
		}
		return null;
	}

	private Object register(Form f, HttpExchange ex) throws IOException {
		String account = f.str("account");
		checkCode(account, f.str("ver_code"));
		if (byAccount.containsKey(account)) {
			throw new Fail("该手机号已注册");
		}
		if (f.str("nickname").isEmpty()) {
			throw new Fail("请输入昵称");
		}
		String pwd = f.str("password");
		if (pwd.isEmpty()) {
			throw new Fail("请输入密码");
		}
		if (!pwd.equals(f.str("repassword"))) {
			throw new Fail("两次输入的密码不一致");
		}
		codes.remove(account);
		Account a = newAccount(account, f.str("nickname"));
		a.password = pwd;
		if (f.files.containsKey("origin_image")) {
			a.avatar = store("a", f.files.get("origin_image"));
		}
		return signIn(a, ex);
	}

	private Account newAccount(String account, String nickname) {
		Account a = new Account();
		a.id = nextId++;
		a.account = account;
		a.nickname = nickname;
		accounts.put(a.id, a);
		byAccount.put(account, a.id);
		return a;
	}

	private Object login(Form f, HttpExchange ex) {
		Integer id = byAccount.get(f.str("account"));
		if (id == null) {
			throw new Fail("该用户不存在");
		}
		Account a = accounts.get(id);
		if (a.password == null || !a.password.equals(f.str("password"))) {
			throw new Fail("密码错误");
		}
		return signIn(a, ex);
	}

	private Object snsLogin(Form f, HttpExchange ex) {
		String unique = f.str("unique");
		if (unique.isEmpty()) {
			throw new Fail("授权信息不完整");
		}
		String account = unique + "@" + f.str("type");
		Integer id = byAccount.get(account);
		boolean created = id == null;
		Account a = created ? newAccount(account, f.str("nickname")) : accounts.get(id);
		if (created) {
			a.avatar = f.str("avatar");
		}
		Map<String, Object> d = signIn(a, ex);
		d.put("thirdparty_updated", created ? 1 : 0);
		return d;
	}

	private Object findPwd(Form f) {
		String account = f.str("account");
		checkCode(account, f.str("ver_code"));
		Integer id = byAccount.get(account);
		if (id == null) {
			throw new Fail("该手机号尚未注册");
		}
		if (f.str("newpwd").isEmpty()) {
			throw new Fail("请输入新密码");
		}
		accounts.get(id).password = f.str("newpwd");
		codes.remove(account);
		return null;
	}

	private Object updatePwd(Form f, Account a) {
		if (a.password != null && !a.password.equals(f.str("password"))) {
			throw new Fail("原密码错误");
		}
		String n = f.str("newpassword");
		if (n.isEmpty()) {
			throw new Fail("请输入新密码");
		}
		if (!n.equals(f.str("repassword"))) {
			throw new Fail("两次输入的密码不一致");
		}
		a.password = n;
		return null;
	}

	private Object init(Form f) {
		String v = latestVersion != null ? latestVersion : f.str("app_version");
		return m("image_remind", "09:30,20:30", "remind_count", 10, "important", 0, "released", day(new Date()),
				"updateURL", base + "/files/inshare.apk", "update_info", "新版本 " + v, "version", v);
	}

	private Object feedback(Form f, HttpExchange ex) {
		Map<String, String> r = new LinkedHashMap<String, String>(f.fields);
		try {
			r.put("userid", String.valueOf(me(ex).id));
		} catch (Fail notSignedIn) {
			// feedback is taken from anyone
		}
		if (String.join("", f.fields.values()).trim().isEmpty()) {
			throw new Fail("请输入反馈内容");
		}
		feedbacks.add(r);
		log("feedback: " + r);
		return null;
	}

	private Object userInfo(Form f, Account me) {
		Account u = f.num("userid") == 0 ? me : account(f.num("userid"));
		Map<String, Object> d = userinfo(u);
		if (u != me) {
			d.remove("weibo_bind");
		}
		d.put("qrcode", base + "/qrcode/" + u.id + ".png");
		d.put("collection_num", u.collected.size());
		d.put("friends_num", u.friends.size());
		List<Object> list = new ArrayList<Object>();
		for (Album al : sorted(albums.values())) {
			if ((al.isMember(u.id)) && canSee(al, me)) {
				list.add(albumView(al, me));
			}
		}
		d.put("albums_list", list);
		// one's own friends, or the friends another user has in common with the viewer
		List<Object> fl = new ArrayList<Object>();
		for (int id : u.friends) {
			if (u == me || me.friends.contains(id)) {
				fl.add(users(accounts.get(id), me));
			}
		}
		d.put("friends_list", fl);
		d.put("user_info", users(u, me));
		return d;
	}

	private Object updateUserInfo(Form f, Account a) throws IOException {
		if (f.get("nickname") != null) {
			if (f.str("nickname").isEmpty()) {
				throw new Fail("昵称不能为空");
			}
			a.nickname = f.str("nickname");
		}
		if (f.get("address") != null) {
			a.address = f.str("address");
		}
		if (f.get("gender") != null) {
			a.gender = f.num("gender");
		}
		if (f.get("openshake") != null) {
			a.openshake = f.num("openshake");
		}
		if (f.get("openvoice") != null) {
			a.openvoice = f.num("openvoice");
		}
		if (f.files.containsKey("avatar")) {
			a.avatar = store("a", f.files.get("avatar"));
		}
		return m("avatar", a.avatar);
	}

	private Object weiboBind(Form f, Account a) {
		int type = f.num("bind_type");
		a.weiboBind.removeIf(b -> ((Integer) b.get("bind_type")) == type);
		a.weiboBind.add(m("bind_type", type, "name", f.str("name"), "refresh_token", f.str("refresh_token"),
				"AccessTokenKey", f.str("AccessTokenKey"), "ExpirationDateKey", f.str("ExpirationDateKey"),
				"UserIDKey", f.str("UserIDKey")));
		return null;
	}

	private Object weiboUnbind(Form f, Account a) {
		int type = f.num("bind_type");
		if (!a.weiboBind.removeIf(b -> ((Integer) b.get("bind_type")) == type)) {
			throw new Fail("尚未绑定");
		}
		return null;
	}

	// ------------------------------------------------------------------ friends

	private Object friendList(Account me) {
		List<Object> l = new ArrayList<Object>();
		for (int id : me.friends) {
			Account u = accounts.get(id);
			String name = shownName(me, u);
			l.add(m("userid", u.id, "nickname", name, "avatar", u.avatar, "gender", u.gender, "pinyin", pinyin(name)));
		}
		return l;
	}

	private Object addFriend(Form f, Account me) {
		Account u = account(f.num("to_userid"));
		if (u == me) {
			throw new Fail("不能添加自己为好友");
		}
		if (me.friends.contains(u.id)) {
			throw new Fail("你们已经是好友了");
		}
		if (me.requested.add(u.id)) {
			notice(u, me, "notice_confirmfriend", "confirmfriend", "|nickname|" + me.nickname + "|/nickname| 请求加你为好友");
		}
		return null;
	}

	private Object confirmFriend(Form f, Account me) {
		Account u = account(f.num("to_userid"));
		for (Notice n : notices) {
			if (n.id == f.num("noticeid") && n.user == me.id) {
				n.action = "notice_friend";
				n.json.put("action", "bycontactfriendrequests");
			}
		}
		if (!me.friends.contains(u.id)) {
			me.friends.add(u.id);
			u.friends.add(me.id);
			u.requested.remove(me.id);
			me.requested.remove(u.id);
			notice(u, me, "notice_friend", "bycontactfriendrequests",
					"|nickname|" + me.nickname + "|/nickname| 通过了你的好友请求");
		}
		return null;
	}

	private Object delFriend(Form f, Account me) {
		Account u = account(f.num("to_userid"));
		if (!me.friends.remove(u.id)) {
			throw new Fail("你们还不是好友");
		}
		u.friends.remove(me.id);
		me.aliases.remove(u.id);
		u.aliases.remove(me.id);
		return null;
	}

	private Object alias(Form f, Account me) {
		Account u = account(f.num("friendsid"));
		if (f.str("alias").isEmpty()) {
			me.aliases.remove(u.id);
		} else {
			me.aliases.put(u.id, f.str("alias"));
		}
		return null;
	}

	private Object mayKnow(Account me) {
		List<Account> first = new ArrayList<Account>(), rest = new ArrayList<Account>();
		for (Account u : accounts.values()) {
			if (u == me || me.friends.contains(u.id)) {
				continue;
			}
			boolean common = false;
			for (int id : u.friends) {
				common |= me.friends.contains(id);
			}
			(common ? first : rest).add(u);
		}
		first.addAll(rest);
		List<Object> l = new ArrayList<Object>();
		for (Account u : first.subList(0, Math.min(20, first.size()))) {
			l.add(m("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender));
		}
		return l;
	}

	private Object searchUsers(String keyword, Account me, boolean full) {
		if (keyword.isEmpty()) {
			throw new Fail("请输入搜索内容");
		}
		List<Object> l = new ArrayList<Object>();
		for (Account u : accounts.values()) {
			if (u != me && (u.nickname.contains(keyword) || u.account.equals(keyword) || String.valueOf(u.id).equals(keyword)
					|| keyword.equals(me.aliases.get(u.id)))) {
				l.add(full ? users(u, me) : m("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender));
			}
		}
		return l;
	}

	private Object search(Form f, Account me) {
		if (f.num("type") == 2) {
			return searchUsers(f.str("keyword"), me, true);
		}
		String k = f.str("keyword");
		if (k.isEmpty()) {
			throw new Fail("请输入搜索内容");
		}
		List<Object> l = new ArrayList<Object>();
		for (Album al : sorted(albums.values())) {
			if (al.title.contains(k) && canSee(al, me)) {
				l.add(albumView(al, me));
			}
		}
		return l;
	}

	private Object userContact(Form f, Account me) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String item : f.str("accounts").split("\\|\\|")) {
			if (item.isEmpty()) {
				continue;
			}
			int comma = item.indexOf(',');
			String acc = comma < 0 ? item : item.substring(0, comma);
			Account u = f.num("from_type") == 0 ? byPhone(acc) : bySns(acc);
			if (u != null && u != me) {
				d.put(acc, m("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "alias", aliasOf(me, u),
						"account", acc, "isfriend", me.friends.contains(u.id) ? 1 : 0));
			}
		}
		return d;
	}

	private Account byPhone(String phone) {
		String digits = phone.replaceAll("\\D", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		Integer id = byAccount.get(digits);
		return id == null ? null : accounts.get(id);
	}

	private Account bySns(String acc) {
		Integer id = byAccount.get(acc);
		if (id != null) {
			return accounts.get(id);
		}
		int at = acc.indexOf('@');
		String uid = at < 0 ? acc : acc.substring(0, at);
		int type = acc.endsWith("@t.qq.com") ? 2 : 1;
		for (Account a : accounts.values()) {
			for (Map<String, Object> b : a.weiboBind) {
				if (((Integer) b.get("bind_type")) == type && uid.equals(b.get("UserIDKey"))) {
					return a;
				}
			}
		}
		return null;
	}

	private Object report(Form f, Account me) {
		if (f.str("content").isEmpty()) {
			throw new Fail("请填写举报内容");
		}
		account(f.num("userid"));
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("from", String.valueOf(me.id));
		r.put("userid", f.str("userid"));
		r.put("content", f.str("content"));
		reports.add(r);
		log("report: " + r);
		return null;
	}

	// ------------------------------------------------------------------ notices and messages

	private void notice(Account to, Account from, String action, String innerAction, String content) {
		Notice n = new Notice();
		n.id = nextId++;
		n.user = to.id;
		n.action = action;
		n.created = now();
		n.json.put("action", innerAction);
		n.json.put("target_userid", from.id);
		n.json.put("target_avatar", from.avatar);
		n.json.put("content", content);
		n.json.put("offline_push", 0);
		n.json.put("noticeid", n.id);
		notices.add(n);
		to.newNotice++;
		push.push(to.id, PushServer.PUSH_NOTICE, content.replace("|nickname|", "").replace("|/nickname|", ""), 0);
	}

	private void message(Account to, Account from, String content, String image) {
		if (to == from) {
			return;
		}
		Message msg = new Message();
		msg.to = to.id;
		msg.from = from.id;
		msg.content = content;
		msg.image = image;
		msg.created = now();
		messages.add(msg);
		to.newMsg++;
		push.push(to.id, PushServer.PUSH_NOTICE, from.nickname + " " + content, 1);
	}

	private Object noticeList(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			if (n.user == me.id) {
				l.add(m("noticeid", n.id, "action", n.action, "created_time", n.created, "msg_json", gson.toJson(n.json)));
			}
		}
		me.newNotice = 0;
		return page(l, f.num("page"));
	}

	private Object delNotice(Form f, Account me) {
		if (!notices.removeIf(n -> n.id == f.num("noticeid") && n.user == me.id)) {
			throw new Fail("该通知不存在");
		}
		return null;
	}

	private Object msgList(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message msg = messages.get(i);
			if (msg.to == me.id) {
				Account u = accounts.get(msg.from);
				l.add(m("userid", u.id, "nickname", shownName(me, u), "avatar", u.avatar, "content", msg.content,
						"created_time", msg.created, "image", msg.image));
			}
		}
		me.newMsg = 0;
		return page(l, f.num("page"));
	}

	// ------------------------------------------------------------------ albums

	private Object albumList(Form f, Account me) {
		Account u = f.num("userid") == 0 ? me : account(f.num("userid"));
		List<Object> l = new ArrayList<Object>();
		for (Album al : sorted(albums.values())) {
			if (al.isMember(u.id) || al.invites.containsKey(u.id)) {
				Map<String, Object> v = albumView(al, u);
				boolean invited = !al.isMember(u.id);
				v.put("status", invited ? 1 : 0);
				v.put("invite_nickname", invited ? nick(al.invites.get(u.id)) : "");
				v.put("join_time", invited ? "" : al.joinTime.getOrDefault(u.id, al.created));
				l.add(v);
			}
		}
		return page(l, f.num("page"));
	}

	private Object createAlbum(Form f, Account me) {
		if (f.str("title").isEmpty()) {
			throw new Fail("请输入影集名称");
		}
		Album al = new Album();
		al.id = nextId++;
		al.owner = me.id;
		al.title = f.str("title");
		al.location = f.str("location");
		al.status = f.num("status");
		al.lat = f.dbl("lat");
		al.lng = f.dbl("lng");
		al.shootBegin = f.str("shoot_time");
		al.shootEnd = f.str("shoot_time");
		al.created = now();
		al.inviteCode = newCode();
		al.updated = ++seq;
		al.members.put(me.id, 1);
		al.joinTime.put(me.id, al.created);
		al.lastSeen.put(me.id, seq);
		albums.put(al.id, al);
		albumMsg(al, me, 1, "|nickname|" + me.nickname + "|/nickname| 创建了影集", null);
		return m("title", al.title, "invite_code", al.inviteCode, "location", al.location, "albumsid", al.id, "cover",
				al.cover, "shoot_begin", al.shootBegin, "shoot_end", al.shootEnd, "shoot_status", al.shootStatus,
				"location_status", al.locationStatus, "created_time", al.created, "status", al.status, "userid", al.owner);
	}

	private Object albumInfo(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (!canSee(al, me)) {
			throw new Fail(al.status == 1 ? "该影集为私密影集" : "该影集仅对好友可见");
		}
		if (!al.isMember(me.id)) {
			al.views++;
		}
		List<Object> users = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : al.members.entrySet()) {
			if (e.getValue() == 1) {
				users.add(users(accounts.get(e.getKey()), me));
			}
		}
		Map<String, Object> d = albumView(al, me);
		d.putAll(m("invite_code", al.inviteCode, "invite_code_up", al.inviteCode.toUpperCase(), "invite_code_status",
				al.inviteCodeStatus, "collection", al.collectors.contains(me.id) ? 1 : 0, "created_time", al.created,
				"location", al.location, "location_status", al.locationStatus, "lat", al.lat, "lng", al.lng, "users", users,
				"in_album", al.isMember(me.id) ? 1 : 0, "is_friend_album", me.friends.contains(al.owner) ? 1 : 0,
				"same_image_json", al.sameImage.getOrDefault(me.id, ""), "status", al.status, "shoot_status",
				al.shootStatus, "shoot_begin", al.shootBegin, "shoot_end", al.shootEnd));
		return d;
	}

	private Object albumPhotos(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (!canSee(al, me)) {
			throw new Fail("没有权限查看该影集");
		}
		if (f.num("page") > 0) {
			return new ArrayList<Object>();
		}
		List<Photo> ps = visiblePhotos(al, me);
		String sort = f.str("sort");
		Comparator<Photo> newest = (a, b) -> Long.compare(b.seq, a.seq);
		if ("shoot_time".equals(sort)) {
			ps.sort(Comparator.comparing((Photo p) -> p.shootTime.isEmpty() ? p.created : p.shootTime).reversed()
					.thenComparing(newest));
		} else if ("collections".equals(sort)) {
			ps.sort(Comparator.comparing((Photo p) -> -p.collectors.size()).thenComparing(newest));
		} else if ("userid".equals(sort)) {
			ps.sort(Comparator.comparing((Photo p) -> p.user).thenComparing(newest));
		} else if ("created_time".equals(sort)) {
			ps.sort(Comparator.comparing((Photo p) -> p.seq));
		} else {
			ps.sort(newest);
		}
		if (!"userid".equals(sort) && !"created_time".equals(sort)) {
			List<Object> l = new ArrayList<Object>();
			for (Photo p : ps) {
				l.add(photoView(p, me));
			}
			return l;
		}
		// grouped by uploader and day: [{"user":{avatar,nickname,date},"photos":[...]}]
		List<Object> groups = new ArrayList<Object>();
		List<Object> cur = null;
		String key = null;
		for (Photo p : ps) {
			String k = p.user + "/" + p.created.substring(0, 10);
			if (!k.equals(key)) {
				key = k;
				cur = new ArrayList<Object>();
				Account u = accounts.get(p.user);
				groups.add(m("user", m("avatar", u.avatar, "nickname", shownName(me, u), "date", p.created.substring(0, 10)),
						"photos", cur));
			}
			cur.add(photoView(p, me));
		}
		return groups;
	}

	private Object photoInfo(Form f, Account me) {
		Photo p = photo(f);
		if (!canSee(albums.get(p.album), me)) {
			throw new Fail("没有权限查看该照片");
		}
		return photoView(p, me);
	}

	private Object albumSettings(Form f, Account me) {
		Album al = memberAlbum(f, me);
		if (f.get("title") != null && !f.str("title").isEmpty()) {
			al.title = f.str("title");
		}
		if (f.get("location") != null) {
			al.location = f.str("location");
		}
		if (f.get("shoot_begin") != null) {
			al.shootBegin = f.str("shoot_begin");
		}
		if (f.get("shoot_end") != null) {
			al.shootEnd = f.str("shoot_end");
		}
		if (f.get("status") != null) {
			al.status = f.num("status");
		}
		if (f.get("location_status") != null) {
			al.locationStatus = f.num("location_status");
		}
		if (f.get("invite_code_status") != null) {
			al.inviteCodeStatus = f.num("invite_code_status");
		}
		if (f.get("shoot_status") != null) {
			al.shootStatus = f.num("shoot_status");
		}
		if (f.get("lat") != null && f.dbl("lat") != 0) {
			al.lat = f.dbl("lat");
			al.lng = f.dbl("lng");
		}
		albumMsg(al, me, 1, "|nickname|" + me.nickname + "|/nickname| 修改了影集设置", null);
		return null;
	}

	private Object newInviteCode(Form f, Account me) {
		Album al = memberAlbum(f, me);
		al.inviteCode = newCode();
		return al.inviteCode;
	}

	private Object joinWithCode(Form f, Account me) {
		String code = f.str("invite_code");
		Album al = null;
		for (Album a : albums.values()) {
			if (!code.isEmpty() && a.inviteCode.equalsIgnoreCase(code)) {
				al = a;
			}
		}
		if (al == null) {
			throw new Fail("邀请码不存在");
		}
		if (al.inviteCodeStatus != 1) {
			throw new Fail("该影集的邀请码已关闭");
		}
		if (al.isMember(me.id)) {
			throw new Fail("你已经是该影集的成员");
		}
		join(al, me, "|nickname|" + me.nickname + "|/nickname| 通过邀请码加入了影集");
		return null;
	}

	private void join(Album al, Account me, String text) {
		al.members.put(me.id, 1);
		al.invites.remove(me.id);
		al.joinTime.put(me.id, now());
		al.lastSeen.put(me.id, seq);
		al.updated = ++seq;
		albumMsg(al, me, 1, text, null);
		for (int uid : al.members.keySet()) {
			if (uid != me.id && al.isMember(uid)) {
				push.push(uid, PushServer.PUSH_ALBUM, me.nickname + " 加入了影集「" + al.title + "」", 0);
			}
		}
	}

	private Object answerInvite(Form f, Account me, boolean agree) {
		Album al = album(f.num("albumsid"));
		if (!al.invites.containsKey(me.id)) {
			throw new Fail("邀请不存在或已处理");
		}
		if (agree) {
			join(al, me, "|nickname|" + me.nickname + "|/nickname| 接受邀请加入了影集");
		} else {
			al.invites.remove(me.id);
		}
		return null;
	}

	private Object applyJoin(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (al.isMember(me.id)) {
			throw new Fail("你已经是该影集的成员");
		}
		if (al.members.containsKey(me.id)) {
			throw new Fail("已申请，请等待审核");
		}
		if (!canSee(al, me)) {
			throw new Fail("没有权限申请加入该影集");
		}
		al.members.put(me.id, 0);
		Map<String, Object> msg = albumMsg(al, me, 1, "|nickname|" + me.nickname + "|/nickname| 申请加入影集", null);
		msg.put("apply_join", 1);
		push.push(al.owner, PushServer.PUSH_ALBUM, me.nickname + " 申请加入影集「" + al.title + "」", 0);
		return null;
	}

	private Object approveJoin(Form f, Account me) {
		Album al = memberAlbum(f, me);
		Integer s = al.members.get(f.num("userid"));
		if (s == null || s != 0) {
			throw new Fail("该用户没有申请加入");
		}
		Account u = accounts.get(f.num("userid"));
		join(al, u, "|nickname|" + u.nickname + "|/nickname| 加入了影集");
		push.push(u.id, PushServer.PUSH_ALBUM, "你已加入影集「" + al.title + "」", 0);
		return null;
	}

	private Object delAlbumUser(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (al.owner != me.id) {
			throw new Fail("只有影集创建者可以移除成员");
		}
		int uid = f.num("userid");
		if (uid == me.id || al.members.remove(uid) == null) {
			throw new Fail("该用户不是影集成员");
		}
		return null;
	}

	private Object albumMembers(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		List<Object> l = new ArrayList<Object>();
		List<Integer> ids = new ArrayList<Integer>(al.members.keySet());
		ids.remove((Integer) al.owner);
		ids.add(0, al.owner);
		for (int uid : ids) {
			if (!al.members.containsKey(uid)) {
				continue;
			}
			Account u = accounts.get(uid);
			l.add(m("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "alias", aliasOf(me, u), "gender", u.gender,
					"isfriend", me.friends.contains(u.id) ? 1 : 0, "status", al.members.get(uid) == 0 ? 1 : 0)); // 1: applicant
		}
		return l;
	}

	private Object quitAlbum(Form f, Account me) {
		Album al = memberAlbum(f, me);
		boolean del = f.num("del") == 1;
		if (al.owner == me.id) {
			Integer next = null;
			for (int uid : al.members.keySet()) {
				if (uid != me.id && al.isMember(uid) && next == null) {
					next = uid;
				}
			}
			if (del || next == null) {
				deleteAlbum(al);
				return null;
			}
			al.owner = next;
		}
		al.members.remove(me.id);
		if (del) {
			photos.values().removeIf(p -> p.album == al.id && p.user == me.id);
			fixCover(al);
		}
		albumMsg(al, me, 1, "|nickname|" + me.nickname + "|/nickname| 退出了影集", null);
		return null;
	}

	private void deleteAlbum(Album al) {
		albums.remove(al.id);
		photos.values().removeIf(p -> p.album == al.id);
		for (Account a : accounts.values()) {
			a.collected.remove(al.id);
		}
	}

	private Object collectAlbum(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (al.collectors.remove(me.id)) {
			me.collected.remove(al.id);
		} else {
			al.collectors.add(me.id);
			me.collected.add(al.id);
		}
		return null;
	}

	private Object collectedAlbums(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		List<Integer> ids = new ArrayList<Integer>(me.collected);
		Collections.reverse(ids);
		for (int id : ids) {
			Album al = albums.get(id);
			boolean see = canSee(al, me);
			boolean friend = me.friends.contains(al.owner);
			l.add(m("userid", al.owner, "purview", see ? al.status : (friend ? 1 : 0), "can_review", see ? 1 : 0, "tips",
					see ? "" : (al.status == 1 ? "该影集已设为私密" : "该影集仅对好友可见"), "update_count", updates(al, me),
					"albumsid", al.id, "cover", al.cover, "image_count", count(al), "title", al.title));
		}
		return page(l, f.num("page"));
	}

	private Object friendsAlbums(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (Album al : sorted(albums.values())) {
			boolean friendIn = false;
			for (int uid : me.friends) {
				friendIn |= al.isMember(uid);
			}
			if (friendIn && !al.isMember(me.id) && al.status != 1) {
				Map<String, Object> v = albumView(al, me);
				List<Object> users = new ArrayList<Object>();
				for (int uid : al.members.keySet()) {
					if (al.isMember(uid)) {
						users.add(users(accounts.get(uid), me));
					}
				}
				v.put("users", users);
				l.add(v);
			}
		}
		return page(l, f.num("page"));
	}

	private Object shareAlbumList(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (Album al : sorted(albums.values())) {
			if (al.owner == me.id && al.status != 2) {
				l.add(albumView(al, me));
			}
		}
		return page(l, f.num("page"));
	}

	private Object shareAlbum(Form f, Account me) {
		int n = 0;
		for (String s : f.str("albumsids").split(",")) {
			Album al = s.trim().isEmpty() ? null : albums.get(Integer.parseInt(s.trim()));
			if (al != null && al.owner == me.id) {
				al.status = 2;
				n++;
			}
		}
		if (n == 0) {
			throw new Fail("请选择要分享的影集");
		}
		return null;
	}

	private Object discovery(Account me) {
		List<Album> open = new ArrayList<Album>();
		for (Album al : sorted(albums.values())) {
			if (al.status == 2) {
				open.add(al);
			}
		}
		List<Object> all = new ArrayList<Object>(), top = new ArrayList<Object>();
		for (Album al : open.subList(0, Math.min(30, open.size()))) {
			all.add(albumView(al, me));
		}
		List<Album> best = new ArrayList<Album>(open);
		best.sort(Comparator.comparing((Album a) -> -(a.collectors.size() + a.views)));
		for (Album al : best.subList(0, Math.min(5, best.size()))) {
			top.add(albumView(al, me));
		}
		return m("albums", all, "recommend", top);
	}

	private Object inviteToAlbum(Form f, Account me) {
		Album al = memberAlbum(f, me);
		if (f.num("userids") == 0) {
			if (!f.str("phones").isEmpty()) {
				log("album " + al.id + " invitation by SMS to " + f.str("phones"));
				return null;
			}
			throw new Fail("请选择要邀请的好友");
		}
		Account u = account(f.num("userids"));
		if (al.isMember(u.id)) {
			throw new Fail("对方已经是影集成员");
		}
		al.invites.put(u.id, me.id);
		al.updated = ++seq;
		push.push(u.id, PushServer.PUSH_ALBUM, me.nickname + " 邀请你加入影集「" + al.title + "」", 0);
		return null;
	}

	private Object albumMsgs(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (!al.isMember(me.id) && !canSee(al, me)) {
			throw new Fail("没有权限查看该影集");
		}
		al.lastSeen.put(me.id, seq);
		int n = al.msgs.size(), pg = f.num("page");
		int end = n - pg * PAGE, start = Math.max(0, end - PAGE);
		List<Object> l = new ArrayList<Object>();
		for (int i = start; i < end; i++) {
			l.add(gson.toJson(al.msgs.get(i)));
		}
		// no "datas" past the oldest page: the app reads a missing list as the end of history
		return l.isEmpty() ? null : l;
	}

	private Map<String, Object> albumMsg(Album al, Account from, int type, String content, Photo p) {
		Map<String, Object> msg = m("userid", from.id, "albumsid", al.id, "message_type", type, "message_type_v2", type,
				"content", content, "apply_join", 0, "avatar", from.avatar, "image", p == null ? "" : url(p), "imageid",
				p == null ? 0 : p.id, "created_time", now());
		al.msgs.add(msg);
		return msg;
	}

	// ------------------------------------------------------------------ photos

	private Object upload(Form f, Account me) throws IOException {
		Album al = memberAlbum(f, me);
		Form.Upload img = f.files.get("image");
		if (img == null || img.bytes.length == 0) {
			throw new Fail("请选择要上传的图片");
		}
		Photo p = new Photo();
		p.id = nextId++;
		p.album = al.id;
		p.user = me.id;
		p.seq = ++seq;
		p.created = now();
		p.description = f.str("description");
		p.shootTime = f.str("shoot_time");
		p.lat = f.dbl("lat");
		p.lng = f.dbl("lng");
		p.file = store("p", img);
		photos.put(p.id, p);
		al.updated = seq;
		al.lastSeen.put(me.id, seq);
		if (f.num("is_cover") == 1 || al.cover.isEmpty()) {
			al.cover = url(p);
		}
		List<Photo> batch = al.batch.computeIfAbsent(me.id, k -> new ArrayList<Photo>());
		batch.add(p);
		if (f.num("status") == 1 || f.num("image_count") <= 1) {
			announce(al, me, batch);
			al.batch.remove(me.id);
		}
		return m("imageid", p.id, "image", url(p), "albumsid", al.id);
	}

	/** The news of an upload batch: an album message, 1010 to the members, 1012 to the uploader's friends. */
	private void announce(Album al, Account me, List<Photo> batch) {
		String text = me.nickname + " 在影集「" + al.title + "」上传了" + batch.size() + "张照片";
		albumMsg(al, me, 2, "|nickname|" + me.nickname + "|/nickname| 上传了" + batch.size() + "张照片", batch.get(0));
		for (int uid : al.members.keySet()) {
			if (uid != me.id && al.isMember(uid)) {
				push.push(uid, PushServer.PUSH_ALBUM, text, 0);
			}
		}
		if (al.status != 1) {
			for (int uid : me.friends) {
				if (!al.isMember(uid)) {
					push.push(uid, PushServer.PUSH_FRIEND_ALBUM, text, 0);
				}
			}
		}
	}

	private Object photoSetting(Form f, Account me) {
		Photo p = photo(f);
		Album al = memberAlbum(f, me);
		if (f.num("mode") == 1) {
			al.cover = url(p);
			albumMsg(al, me, 1, "|nickname|" + me.nickname + "|/nickname| 更换了影集封面", null);
		} else if (p.user == me.id || al.owner == me.id) {
			photos.remove(p.id);
			fixCover(al);
		} else if (p.status == 0) {
			p.status = 1;
			p.protector = me.id;
		} else if (p.protector == me.id) {
			p.status = 0;
			p.protector = 0;
		} else {
			throw new Fail("只有上传者可以删除这张照片");
		}
		return null;
	}

	private Object collectImage(Form f, Account me) {
		Photo p = photo(f);
		boolean now = !p.collectors.remove(me.id);
		if (now) {
			p.collectors.add(me.id);
			message(accounts.get(p.user), me, "喜欢了你的照片", url(p));
		}
		return m("collect", now ? 1 : 0, "collections", p.collectors.size());
	}

	private Object collectionUsers(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (int uid : photo(f).collectors) {
			l.add(m("userid", uid, "avatar", accounts.get(uid).avatar));
		}
		return l;
	}

	private Object commentList(Form f, Account me) {
		List<Object> l = new ArrayList<Object>();
		for (Comment c : photo(f).comments) {
			Account u = accounts.get(c.user);
			l.add(m("userid", u.id, "nickname", shownName(me, u), "avatar", u.avatar, "content", c.content, "created_time",
					c.created, "reply_userid", c.replyUser, "reply_nickname", c.replyNickname));
		}
		// the photo page asks for page 0 only and counts what it gets; no "datas" means no comments
		return l.isEmpty() || f.num("page") > 0 ? null : l;
	}

	private Object addComment(Form f, Account me) {
		Photo p = photo(f);
		if (f.str("content").isEmpty()) {
			throw new Fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.user = me.id;
		c.content = f.str("content");
		c.replyUser = f.num("reply_userid");
		c.replyNickname = c.replyUser == 0 ? "" : f.str("reply_nickname");
		c.created = now();
		p.comments.add(c);
		comments.put(c.id, c);
		Album al = albums.get(p.album);
		Map<String, Object> msg = albumMsg(al, me, 4, base + "/comment/" + c.id, p);
		msg.put("message_type_v2", 4);
		message(accounts.get(p.user), me, "评论了你的照片：" + c.content, url(p));
		if (c.replyUser != 0 && c.replyUser != p.user && accounts.containsKey(c.replyUser)) {
			message(accounts.get(c.replyUser), me, "回复了你：" + c.content, url(p));
		}
		return null;
	}

	private Object wxShare(Form f, Account me) throws IOException {
		int id = nextId++;
		Form.Upload img = f.files.get("image_file");
		String image = img == null ? "" : base + "/files/" + thumb(store("s", img));
		shares.put(id, new String[] { f.str("title"), image });
		return m("share_url", base + "/share/" + id);
	}

	// ------------------------------------------------------------------ views and lookups

	private Map<String, Object> userinfo(Account a) {
		int albumNews = 0;
		for (Album al : albums.values()) {
			if (al.isMember(a.id)) {
				albumNews += updates(al, a);
			}
		}
		int friendReq = 0;
		for (Account u : accounts.values()) {
			friendReq += u.requested.contains(a.id) && !a.friends.contains(u.id) ? 1 : 0;
		}
		return m("avatar", a.avatar, "gender", a.gender, "nickname", a.nickname, "userid", a.id, "openshake", a.openshake,
				"openvoice", a.openvoice, "address", a.address, "new_friend_msg",
				friendReq, "new_msg", a.newMsg, "new_album_msg", albumNews, "new_notice", a.newNotice, "weibo_bind",
				new ArrayList<Object>(a.weiboBind));
	}

	private Map<String, Object> users(Account u, Account viewer) {
		return m("userid", u.id, "nickname", u.nickname, "avatar", u.avatar, "alias", aliasOf(viewer, u), "gender", u.gender,
				"is_friend", viewer.friends.contains(u.id) ? 1 : 0);
	}

	private Map<String, Object> albumView(Album al, Account viewer) {
		int req = 0;
		for (int s : al.members.values()) {
			req += s == 0 ? 1 : 0;
		}
		return m("albumsid", al.id, "title", al.title, "cover", al.cover, "views", al.views, "collections",
				al.collectors.size(), "purview", al.status, "update_count", updates(al, viewer), "request_count",
				al.isMember(viewer.id) ? req : 0, "status", 0, "location", al.location, "userid", al.owner, "image_count",
				count(al), "invite_nickname", "");
	}

	private Map<String, Object> photoView(Photo p, Account viewer) {
		Account u = accounts.get(p.user);
		return m("albumsid", p.album, "imageid", p.id, "userid", p.user, "status", p.status, "collections",
				p.collectors.size(), "comments", p.comments.size(), "image", url(p), "avatar", u.avatar, "nickname",
				shownName(viewer, u), "description", p.description, "date", p.created.substring(0, 10), "option_nickname",
				p.protector == 0 ? "" : nick(p.protector), "created_time", p.created, "shoot_time", p.shootTime);
	}

	private List<Photo> visiblePhotos(Album al, Account viewer) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo p : photos.values()) {
			if (p.album == al.id && (p.status == 0 || p.user == viewer.id || p.protector == viewer.id)) {
				l.add(p);
			}
		}
		return l;
	}

	private boolean canSee(Album al, Account u) {
		return al.members.containsKey(u.id) || al.invites.containsKey(u.id) || al.status == 2
				|| (al.status == 0 && u.friends.contains(al.owner));
	}

	private int updates(Album al, Account u) {
		long seen = al.lastSeen.getOrDefault(u.id, 0L);
		int n = 0;
		for (Photo p : photos.values()) {
			n += p.album == al.id && p.user != u.id && p.seq > seen ? 1 : 0;
		}
		return n;
	}

	private int count(Album al) {
		int n = 0;
		for (Photo p : photos.values()) {
			n += p.album == al.id ? 1 : 0;
		}
		return n;
	}

	private void fixCover(Album al) {
		Photo last = null;
		boolean coverLeft = false;
		for (Photo p : photos.values()) {
			if (p.album == al.id) {
				last = p;
				coverLeft |= url(p).equals(al.cover);
			}
		}
		if (!coverLeft) {
			al.cover = last == null ? "" : url(last);
		}
	}

	private static List<Album> sorted(java.util.Collection<Album> c) {
		List<Album> l = new ArrayList<Album>(c);
		l.sort(Comparator.comparing((Album a) -> -a.updated));
		return l;
	}

	private Account account(int id) {
		Account a = accounts.get(id);
		if (a == null) {
			throw new Fail("该用户不存在");
		}
		return a;
	}

	private Album album(int id) {
		Album a = albums.get(id);
		if (a == null) {
			throw new Fail("该影集不存在");
		}
		return a;
	}

	private Album memberAlbum(Form f, Account me) {
		Album al = album(f.num("albumsid"));
		if (!al.isMember(me.id)) {
			throw new Fail("你不是该影集的成员");
		}
		return al;
	}

	private Photo photo(Form f) {
		Photo p = photos.get(f.num("imageid"));
		if (p == null || (f.num("albumsid") != 0 && p.album != f.num("albumsid"))) {
			throw new Fail("该照片已被删除");
		}
		return p;
	}

	private String nick(int uid) {
		Account a = accounts.get(uid);
		return a == null ? "" : a.nickname;
	}

	private static String aliasOf(Account viewer, Account u) {
		return viewer.aliases.getOrDefault(u.id, "");
	}

	private static String shownName(Account viewer, Account u) {
		String alias = viewer.aliases.get(u.id);
		return alias == null || alias.isEmpty() ? u.nickname : alias;
	}

	private String url(Photo p) {
		return base + "/files/" + thumb(p.file);
	}

	/** "p12.jpg" -> "p12_thumb.jpg" (the app swaps "_thumb" for "_origin" for full size) */
	private static String thumb(String file) {
		int dot = file.lastIndexOf('.');
		return file.substring(0, dot) + "_thumb" + file.substring(dot);
	}

	/** Keeps an upload as a file; returns its URL (avatars) or its stored name (photos, "p"). */
	private String store(String prefix, Form.Upload u) throws IOException {
		String lower = u.filename.toLowerCase();
		String ext = lower.endsWith(".png") ? ".png" : ".jpg";
		String name = prefix + (nextId++) + ext;
		Files.write(dir.resolve(name), u.bytes);
		return "p".equals(prefix) || "s".equals(prefix) ? name : base + "/files/" + thumb(name);
	}

	private String newCode() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static List<Object> page(List<Object> l, int page) {
		int from = Math.max(0, page) * PAGE;
		return from >= l.size() ? new ArrayList<Object>() : new ArrayList<Object>(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	private static String pinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = c > 127 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			sb.append(py != null && py.length > 0 ? py[0].replaceAll("\\d", "") : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void log(String s) {
		PushServer.log(s);
	}
}
