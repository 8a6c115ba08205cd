// Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.util.Util (not served
// by any registry): the SDK's key/value store of the authorisation (ACCESS_TOKEN, EXPIRES_IN, OPEN_ID,
// REFRESH_TOKEN, NAME, CLIENT_ID, AUTHORIZETIME), kept in one private SharedPreferences file.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

	private static final String PREFERENCES_NAME = "tencent_weibo_sdk_android";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored value, or "" when nothing is stored under key. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}
}
