/*
 * Saves and reads back Sina Weibo authorization (token string, expiry time, user uid) in one
 * SharedPreferences file. Each writer opens the file, puts its keys and commits before returning.
 * keepAccessToken and keepUid write separate keys, so either can be updated alone, while clear
 * drops all of them together. The readers fall back to defaults when a key is absent.
 */
package com.talbevel.inshare.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 新浪微博授权信息（token、过期时间、用户uid）保存在 SharedPreferences 里
 */
public class AccessTokenKeeper {

	/**
	 * Every method opens this one file, so renaming it makes values stored earlier unreachable.
	 */
	private final static String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so a read made right after this call sees the new token and
		// expiry.
		editor.commit();
	}

	public static void keepUid(Context context, long uid) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("uid", uid);
		editor.commit();
	}

	/**
	 * Never null: with nothing stored the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	/**
	 * 0 when no uid is stored.
	 */
	public static long readUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// The uid lives apart from the token keys, so a stored token does not mean a uid is
		// stored.
		return pref.getLong("uid", 0);
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes token, expiresTime and uid in one commit, plus any other key kept in this file.
		editor.clear();
		editor.commit();
	}
}
