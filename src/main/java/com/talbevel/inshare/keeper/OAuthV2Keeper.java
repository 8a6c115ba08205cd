/*
 * Wipes every entry in the named SharedPreferences file, so no values saved there remain once
 * clear returns.
 */
package com.talbevel.inshare.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class OAuthV2Keeper {

	private final static String PREFERENCES_NAME = "com_qq_weibo_sdk_android";

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously, so the clear is stored before the method returns.
		editor.commit();
	}
}
