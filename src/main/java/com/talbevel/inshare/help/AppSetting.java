/*
 * Stores small pieces of app state in Android SharedPreferences through static getter and setter
 * pairs, each pair reading and writing one key. Values are spread over three private preference
 * files: "app_setting" holds location, first-install, contact binding and image sync data;
 * "user_setting" holds the refresh and red-point flags; "app_user" holds the cached user profile.
 * Each call looks up its file again from the passed Context, and every setter writes with
 * commit(), so the value is on disk when the setter returns. A getter called before its setter
 * returns the default written in that getter.
 */
package com.talbevel.inshare.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talbevel.inshare.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppSetting {
	/**
	 * Coordinates are kept as strings and the getters below parse them, so the value written here
	 * must be text Double.parseDouble accepts, or those getters throw NumberFormatException.
	 */
	public static void setLocationLongitude(Context context, String longitude) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",Activity.MODE_PRIVATE);
		shared.edit().putString("location_longitude", longitude).commit();
	}

	public static void setLocationLatitude(Context context, String latitude) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",Activity.MODE_PRIVATE);
		shared.edit().putString("location_latitude", latitude).commit();
	}
	
	/**
	 * Returns 0.0 when nothing was stored, because the default "0.0" parses to 0.0; a stored
	 * "116.4" yields 116.4.
	 */
	public static double getLocationLongitude(Context context) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",Activity.MODE_PRIVATE);
		return Double.parseDouble(shared.getString("location_longitude", "0.0"));
	}
	
	public static double getLocationLatitude(Context context) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",Activity.MODE_PRIVATE);
		return Double.parseDouble(shared.getString("location_latitude", "0.0"));
	}
	
	
	/**
	 * Reports true until setFirstInstallFlag has run once, since true is the default for the
	 * missing key; the key string must match the setter's key character for character.
	 */
	public static boolean isFirstInstall(Context context){
		SharedPreferences shared = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_fisrtinstall", true);
	}

	/**
	 * Only ever writes false, and no method here writes true, so after this call isFirstInstall
	 * stays false until the app's stored data is cleared.
	 */
	public static void setFirstInstallFlag(Context context) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_fisrtinstall", false).commit();
	}
	
	/**
	 * Refresh flags in "user_setting" default to false, so a reader sees false until some caller
	 * stores true; the setter stores whatever boolean it is given, so clearing a flag means
	 * passing false.
	 */
	public static void setRefreshAlbumInfo(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_refresh_albuminfo",b).commit();
	}

	public static boolean isRefreshAlbumInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_refresh_albuminfo", false);
	}

	
	public static void setRefreshAlbumMsg(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_refresh_albumMsg",b).commit();
	}

	public static boolean isRefreshAlbumMsg(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_refresh_albumMsg", false);
	}
	
	/**
	 * Red-point flags share the "user_setting" file with the refresh flags but use their own keys,
	 * so showing a badge and requesting a refresh are set and cleared independently.
	 */
	public static void setShowAlbumMsgRedPoint(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_show_albumMsg",b).commit();
	}

	public static boolean isShowAlbumMsgRedPoint(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_show_albumMsg", false);
	}

	
	public static void setRefreshMsg(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_refresh_msg",b).commit();
	}

	public static boolean isRefreshMsg(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_refresh_msg", false);
	}
	
	public static void setShowMsgRedPoint(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_show_msg",b).commit();
	}

	public static boolean isShowMsgRedPoint(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_show_msg", false);
	}
	
	
	
	
	
	public static void setRefreshFriendAlbum(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_refresh_friendAlbum",b).commit();
	}

	public static boolean isRefreshFriendAlbum(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_refresh_friendAlbum", false);
	}
	
	public static void setShowFriendAlbumRedPoint(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_show_friendAlbum",b).commit();
	}

	public static boolean isShowFriendAlbumRedPoint(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_show_friendAlbum", false);
	}
	
	
	
	public static void setShowPersonalRedPoint(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_show_personal",b).commit();
	}

	public static boolean isShowPersonalRedPoint(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_show_personal", false);
	}
	
	
	
	
	
	
	/**
	 * Unlike the flags above, the contact-binding flag lives in "app_setting", next to the install
	 * and sync data rather than the per-user flags.
	 */
	public static void setBindContact(Context context, boolean b) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		shared.edit().putBoolean("is_bind_contact", b).commit();
	}

	public static boolean isBindContact(Context context) {
		SharedPreferences shared = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		return shared.getBoolean("is_bind_contact", false);
	}
	
	
	
	
	/**
	 * Dates are stored as caller-supplied strings with no format check; the matching getters
	 * return "0" when none was saved.
	 */
	public static void saveInitDate(Context context, String date) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		sp.edit().putString("date", date).commit();
	}

	public static String getInitDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		return sp.getString("date", "0");
	}

	public static void saveSynImagesDate(Context context, String date) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		sp.edit().putString("syn_images_date", date).commit();
	}

	public static String getSynImagesDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		return sp.getString("syn_images_date", "0");
	}

	/**
	 * The count defaults to 0 when none was saved.
	 */
	public static void saveRemindImagesCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		sp.edit().putInt("remind_images_count", count).commit();
	}

	public static int getRemindImagesCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		return sp.getInt("remind_images_count", 0);
	}
	
	
	
	
	public static void saveRemindImagesDate(Context context, String date) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		sp.edit().putString("remind_images_date", date).commit();
	}

	/**
	 * Lazily initialises the remind date: the first read that finds nothing stored saves the
	 * current time, so later reads return that same moment instead of a new one each call.
	 */
	public static String getRemindImagesDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_setting",
				Activity.MODE_PRIVATE);
		String date = sp.getString("remind_images_date", "");
		if(StringUtils.isEmpty(date)){
			// The pattern gives 10 date characters, a space and 8 time characters, 19 in all, with
			// hours on a 24-hour clock (HH).
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
			date    =    formatter.format(curDate);
			saveRemindImagesDate(context,date);
		}
		return date;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * All three profile fields go into one edit and one commit, so they are replaced together; a
	 * null argument passed to putString removes that key, after which its getter returns the ""
	 * default.
	 */
	public static void setUserInfo(Context context, String user_name,String user_avator,String user_phone) {
		SharedPreferences sp = context.getSharedPreferences("app_user",
				Activity.MODE_PRIVATE);
		sp.edit().putString("user_name", user_name)
				.putString("user_avator", user_avator)
				.putString("user_phone", user_phone).commit();
	}

	/**
	 * Each profile getter returns "" when setUserInfo has not stored that field.
	 */
	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_user",
				Activity.MODE_PRIVATE);
		return sp.getString("user_name","");
	}

	public static String getUserAvator(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_user",
				Activity.MODE_PRIVATE);
		return sp.getString("user_avator","");
	}
	
	public static String getUserPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("app_user",
				Activity.MODE_PRIVATE);
		return sp.getString("user_phone","");
	}
	

}
