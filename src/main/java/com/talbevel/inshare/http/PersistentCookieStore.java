package com.talbevel.inshare.http;

import android.content.Context;

/**
 * Cookies kept in SharedPreferences across runs (loopj android-async-http 1.4.4).
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {
	/**
	 * Cookies saved on an earlier run are loaded as the store is built.
	 */
	public PersistentCookieStore(Context context) {
		super(context);
	}
}
