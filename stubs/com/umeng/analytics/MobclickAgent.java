// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any
// registry here): only logs the calls locally and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** Crash reporting switch; the stand-in only notes it. */
	public static void onError(Context context) {
		Log.d(TAG, "onError " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}
}
