/*
 * Holds the app's shared static state: the logged-in user, the push socket config, screen and
 * device details, the local storage directories, and every server endpoint URL. setUserinfo stores
 * the current user, and QAuthor reads that user to build the request header value. The nested host
 * class builds all of its URL fields from one base address in setServer. Its static initializer
 * runs setServer once, when host is first touched, so the URLs are filled before any caller reads
 * them. Calling setServer again later rebuilds every URL against the new base.
 */
package com.talbevel.inshare;

import android.os.Environment;

import com.google.gson.Gson;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.HttpHelper;

/**
 * 全局常量与会话数据
 */
public class Constants {

	/** 当前登录用户, 未登录为null */
	public static UserInfo userinfo;

	/** 推送socket的地址 */
	public static SocketConfig socket_config;

	/**
	 * Nothing shown here sets this or the screen-metric fields below, so they stay at Java's
	 * default of 0 until some caller assigns them.
	 */
	public static int ROUND_RADIUS;

	public static int SDK_INT;

	public static float WIDTH_PIXELS;
	public static float HEIGHT_PIXELS;
	public static float DENSITY;

	// 目录逐级创建(FileUtil.mkdir只建最后一级), 都以"/"结尾
	public static final String MX_FILE_PATH_HOME = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/InShare/";
	/**
	 * Every directory constant ends in "/", so a file name can be appended directly. For example,
	 * MX_FILE_PATH_DATACACHE + name gives the path .../InShare/cache/data/name.
	 */
	public static final String MX_FILE_PATH_SAVE = MX_FILE_PATH_HOME + "save/";
	public static final String MX_FILE_PATH_CACHE = MX_FILE_PATH_HOME + "cache/";
	public static final String MX_FILE_PATH_DATACACHE = MX_FILE_PATH_CACHE + "data/";
	public static final String MX_FILE_PATH_IMAGECACHE = MX_FILE_PATH_CACHE + "image/";

	/**
	 * Replaces the session user. Passing null logs the user out as far as QAuthor is concerned,
	 * because QAuthor then returns "".
	 */
	public static void setUserinfo(UserInfo user) {
		userinfo = user;
	}

	/**
	 * 请求头QAuthor: 登录时服务器给的签名(sign)的JSON, 未登录为""
	 */
	public static String QAuthor() {
		// The header is empty in two cases: when no user is set, and when a user is set but has no
		// sign object.
		if (userinfo == null || userinfo.getSignObject() == null) {
			return "";
		}
		// Serializes the sign object to JSON again on every call, so later changes to the user's
		// sign object show up in the next header.
		return new Gson().toJson(userinfo.getSignObject());
	}

	public static boolean isNumeric(String str) {
		// Accepts only one or more ASCII digits. null, "", "-1" and "1.5" all give false.
		return str != null && str.matches("[0-9]+");
	}

	public static class BasicInfo {
		public static String imei;
		public static String imsi;
		public static String device;
		public static String deviceid;
	}

	public static class UserAgent {
		public static String osversion;
		public static String network;
		public static String operator;
		public static double latitude;
		public static double longitude;
	}

	/**
	 * 服务器接口地址. 服务器地址默认为HttpHelper.getHost(), 可由系统属性inshare.server
	 * (如 http://127.0.0.1:8080) 或 setServer() 改为本机.
	 */
	public static class host {
		/**
		 * Always holds the base without any trailing slash, exactly as setServer stored it.
		 */
		public static String server;

		public static String login_url;
		public static String register_url;
		public static String user_register_url;
		public static String check_thirdpart_user_url;
		public static String invite_code_login_url;
		public static String get_ver_code_url;
		public static String check_ver_code;
		public static String re_pwd_get_ver_code_url;
		public static String find_pwd_url;
		public static String update_pwd_url;
		public static String user_info_url;
		public static String update_user_info_url;
		public static String user_album_list_url;
		public static String user_contact_url;
		public static String user_images_url;
		public static String user_msg_url;
		public static String search_user_url;
		public static String report_user_url;
		public static String weibo_bind_url;
		public static String weibo_unbind_url;
		public static String init_url;
		public static String feedback_url;

		public static String add_friend_url;
		public static String confirm_friend_url;
		public static String del_friend_url;
		public static String friend_list_url;
		public static String friend_alias_url;
		public static String friends_alias_url;
		public static String friends_album_list_url;
		public static String may_know_list_url;

		public static String album_list_url;
		public static String album_info_url;
		public static String album_info_photos_url;
		public static String album_msg_url;
		public static String album_settings_url;
		public static String album_photo_settings_url;
		public static String create_album_url;
		public static String quit_album_url;
		public static String del_album_user;
		public static String apply_join_album_url;
		public static String approved_join_album_url;
		public static String join_album_with_code_url;
		public static String new_invite_code_url;
		public static String invite_add_album_url;
		public static String invite_list_url;
		public static String agree_invite_url;
		public static String reject_invite_url;
		public static String collect_album_url;
		public static String collect_albums_list_url;
		public static String share_album_url;
		public static String share_album_list_url;
		public static String update_same_image_url;
		public static String wxshare_url;

		public static String album_photo_info_url;
		public static String upload_url;
		public static String photo_setting_url;
		public static String add_comment_url;
		public static String comment_list_url;
		public static String collect_image_url;
		public static String check_collect_url;
		public static String collection_users_url;

		public static String discovery_albums_list_url;
		public static String search_url;

		public static String msg_list_url;
		public static String unread_url;
		public static String unread_notice_msg_url;
		public static String del_notice_url;

		static {
			// A non-empty inshare.server system property takes precedence. An unset or empty
			// property falls back to HttpHelper's host.
			String s = System.getProperty("inshare.server");
			setServer(s != null && s.length() > 0 ? s : HttpHelper
					.getInstance().getHost());
		}

		/** 改服务器地址, 重建所有接口地址 */
		public static void setServer(String base) {
			while (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			server = base;

			// Each URL is the stripped base plus a fixed path, so changing the server only
			// requires one call to setServer.
			login_url = base + "/user/login";
			register_url = base + "/user/register";
			user_register_url = base + "/user/sns/login";
			check_thirdpart_user_url = base + "/user/sns/check";
			invite_code_login_url = base + "/user/invitecode/login";
			get_ver_code_url = base + "/user/vercode/get";
			check_ver_code = base + "/user/vercode/check";
			re_pwd_get_ver_code_url = base + "/user/pwd/vercode";
			find_pwd_url = base + "/user/pwd/find";
			update_pwd_url = base + "/user/pwd/update";
			user_info_url = base + "/user/info";
			update_user_info_url = base + "/user/info/update";
			user_album_list_url = base + "/user/albums";
			user_contact_url = base + "/user/contact";
			user_images_url = base + "/user/images";
			user_msg_url = base + "/user/msg";
			search_user_url = base + "/user/search";
			report_user_url = base + "/user/report";
			weibo_bind_url = base + "/user/weibo/bind";
			weibo_unbind_url = base + "/user/weibo/unbind";
			init_url = base + "/init";
			feedback_url = base + "/feedback";

			add_friend_url = base + "/friend/add";
			confirm_friend_url = base + "/friend/confirm";
			del_friend_url = base + "/friend/del";
			friend_list_url = base + "/friend/list";
			friend_alias_url = base + "/friend/alias";
			friends_alias_url = base + "/friend/aliases";
			friends_album_list_url = base + "/friend/albums";
			may_know_list_url = base + "/friend/mayknow";

			album_list_url = base + "/album/list";
			album_info_url = base + "/album/info";
			album_info_photos_url = base + "/album/photos";
			album_msg_url = base + "/album/msg";
			album_settings_url = base + "/album/settings";
			album_photo_settings_url = base + "/album/photo/settings";
			create_album_url = base + "/album/create";
			quit_album_url = base + "/album/quit";
			del_album_user = base + "/album/user/del";
			apply_join_album_url = base + "/album/join/apply";
			approved_join_album_url = base + "/album/join/approve";
			join_album_with_code_url = base + "/album/join/code";
			new_invite_code_url = base + "/album/invitecode/new";
			invite_add_album_url = base + "/album/invite/add";
			invite_list_url = base + "/album/invite/list";
			agree_invite_url = base + "/album/invite/agree";
			reject_invite_url = base + "/album/invite/reject";
			collect_album_url = base + "/album/collect";
			collect_albums_list_url = base + "/album/collect/list";
			share_album_url = base + "/album/share";
			share_album_list_url = base + "/album/share/list";
			update_same_image_url = base + "/album/sameimage";
			wxshare_url = base + "/album/wxshare";

			album_photo_info_url = base + "/photo/info";
			upload_url = base + "/photo/upload";
			photo_setting_url = base + "/photo/setting";
			add_comment_url = base + "/photo/comment/add";
			comment_list_url = base + "/photo/comment/list";
			collect_image_url = base + "/photo/collect";
			check_collect_url = base + "/photo/collect/check";
			collection_users_url = base + "/photo/collect/users";

			discovery_albums_list_url = base + "/discovery/albums";
			search_url = base + "/discovery/search";

			msg_list_url = base + "/msg/list";
			unread_url = base + "/msg/unread";
			unread_notice_msg_url = base + "/notice/unread";
			del_notice_url = base + "/notice/del";
		}
	}
}
